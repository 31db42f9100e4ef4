// Stand-in for the absent web-tools framework plug-in: a class loader that delegates to several parents.
package oracle.eclipse.tools.common.util.classloader;

/**
 * A class loader that asks each of its parents in turn. Nothing in the host creates one; the
 * plug-in only tests for the type and asks for the parents.
 */
public abstract class MultiParentClassLoader extends ClassLoader
{
    /**
     * @return a copy of the parents
     */
    public abstract ClassLoader[] getAllParents();
}
