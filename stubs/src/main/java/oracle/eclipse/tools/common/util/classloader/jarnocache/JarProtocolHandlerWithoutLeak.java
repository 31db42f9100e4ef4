// Stand-in for the absent web-tools framework plug-in: a jar: URL handler that neither caches nor locks jars.
package oracle.eclipse.tools.common.util.classloader.jarnocache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Handles URLs such as jar:file:/p/lib.jar!/a/b/C.class. Each connection opens the jar, reads the
 * entry into memory and closes the jar again, so no jar file stays open or cached.
 */
public class JarProtocolHandlerWithoutLeak extends URLStreamHandler
{
    private static final String SEPARATOR = "!/"; //$NON-NLS-1$

    @Override
    protected URLConnection openConnection(final URL url) throws IOException
    {
        return new Connection(url);
    }

    private static final class Connection extends URLConnection
    {
        private byte[] content;

        Connection(final URL url)
        {
            super(url);
            setUseCaches(false);
        }

        @Override
        public synchronized void connect() throws IOException
        {
            if (connected)
            {
                return;
            }
            final String spec = url.getFile();
            final int separator = spec.indexOf(SEPARATOR);
            if (separator < 0)
            {
                throw new MalformedURLException("No " + SEPARATOR + " in " + url); //$NON-NLS-1$ //$NON-NLS-2$
            }
            final File file;
            try
            {
                file = new File(new URI(spec.substring(0, separator)));
            }
            catch (final URISyntaxException | IllegalArgumentException e)
            {
                throw new MalformedURLException(url + ": " + e.getMessage()); //$NON-NLS-1$
            }
            final String entryName = spec.substring(separator + SEPARATOR.length());
            try (JarFile jar = new JarFile(file, false))
            {
                final ZipEntry entry = jar.getEntry(entryName);
                if (entry == null)
                {
                    throw new FileNotFoundException(url.toExternalForm());
                }
                try (InputStream in = jar.getInputStream(entry))
                {
                    content = in.readAllBytes();
                }
            }
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException
        {
            connect();
            return new ByteArrayInputStream(content);
        }
    }
}
