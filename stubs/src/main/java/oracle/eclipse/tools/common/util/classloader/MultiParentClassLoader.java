// Stand-in for the absent web-tools framework plug-in: a class loader that delegates to several parents.
package oracle.eclipse.tools.common.util.classloader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A class loader that asks each of its parents in turn.
 */
public class MultiParentClassLoader extends ClassLoader
{
    private final ClassLoader[] parents;

    public MultiParentClassLoader(final ClassLoader... parents)
    {
        super(null);
        this.parents = parents.clone();
    }

    /**
     * @return a copy of the parents
     */
    public ClassLoader[] getAllParents()
    {
        return parents.clone();
    }

    @Override
    protected Class<?> findClass(final String name) throws ClassNotFoundException
    {
        for (final ClassLoader parent : parents)
        {
            try
            {
                return parent.loadClass(name);
            }
            catch (final ClassNotFoundException e)
            {
                // try the next parent
            }
        }
        throw new ClassNotFoundException(name);
    }

    @Override
    protected URL findResource(final String name)
    {
        for (final ClassLoader parent : parents)
        {
            final URL url = parent.getResource(name);
            if (url != null)
            {
                return url;
            }
        }
        return null;
    }

    @Override
    protected Enumeration<URL> findResources(final String name) throws IOException
    {
        final List<URL> urls = new ArrayList<URL>();
        for (final ClassLoader parent : parents)
        {
            urls.addAll(Collections.list(parent.getResources(name)));
        }
        return Collections.enumeration(urls);
    }
}
