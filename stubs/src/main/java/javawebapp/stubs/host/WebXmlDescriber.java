// Stand-in for JST's web.xml content describers: tells the descriptor versions apart.
package javawebapp.stubs.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;

/**
 * Valid for a web-app descriptor whose version is one of the comma-separated versions given as
 * data; a descriptor without version (a DTD-based one) counts as 2.3.
 */
public class WebXmlDescriber implements IContentDescriber, IExecutableExtension
{
    private static final Pattern WEB_APP = Pattern.compile("<web-app\\b([^>]*)"); //$NON-NLS-1$

    private static final Pattern VERSION = Pattern.compile("\\bversion\\s*=\\s*[\"']([^\"']*)"); //$NON-NLS-1$

    private List<String> versions = List.of();

    @Override
    public void setInitializationData(final IConfigurationElement config, final String property, final Object data)
    {
        versions = Arrays.asList(String.valueOf(data).split(",")); //$NON-NLS-1$
    }

    @Override
    public int describe(final InputStream contents, final IContentDescription description) throws IOException
    {
        final Matcher webApp = WEB_APP.matcher(new String(contents.readNBytes(8192), StandardCharsets.UTF_8));
        if (!webApp.find())
        {
            return INVALID;
        }
        final Matcher version = VERSION.matcher(webApp.group(1));
        return versions.contains(version.find() ? version.group(1) : "2.3") ? VALID : INVALID; //$NON-NLS-1$
    }

    @Override
    public QualifiedName[] getSupportedOptions()
    {
        return new QualifiedName[0];
    }
}
