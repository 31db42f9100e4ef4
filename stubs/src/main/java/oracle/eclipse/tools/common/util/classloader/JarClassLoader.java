// Stand-in for the absent web-tools framework plug-in: a class loader over jar files and folders.
package oracle.eclipse.tools.common.util.classloader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * A class loader over a list of jar files or folders, with no parent. close() releases the open
 * jars.
 */
public class JarClassLoader extends URLClassLoader
{
    public JarClassLoader(final List<File> files)
    {
        super(toURLs(files), null);
    }

    @Override
    public void close()
    {
        try
        {
            super.close();
        }
        catch (final IOException e)
        {
            // nothing more can be released
        }
    }

    private static URL[] toURLs(final List<File> files)
    {
        final URL[] urls = new URL[files.size()];
        for (int i = 0; i < urls.length; i++)
        {
            try
            {
                urls[i] = files.get(i).toURI().toURL();
            }
            catch (final MalformedURLException e)
            {
                throw new IllegalArgumentException(e);
            }
        }
        return urls;
    }
}
