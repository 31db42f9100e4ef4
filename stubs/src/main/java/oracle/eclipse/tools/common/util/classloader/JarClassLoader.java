// Stand-in for the absent web-tools framework plug-in: a class loader over jar files and folders.
package oracle.eclipse.tools.common.util.classloader;

/**
 * A class loader over a list of jar files or folders, with no parent. close() releases the open
 * jars. Nothing in the host creates one; the plug-in only tests for the type and closes it.
 */
public abstract class JarClassLoader extends ClassLoader
{
    public abstract void close();
}
