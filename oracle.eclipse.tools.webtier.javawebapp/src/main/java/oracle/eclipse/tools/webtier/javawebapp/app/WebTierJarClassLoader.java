package oracle.eclipse.tools.webtier.javawebapp.app;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import oracle.eclipse.tools.application.common.services.util.LogMgr;
import oracle.eclipse.tools.common.util.classloader.MultiParentClassLoader;
import oracle.eclipse.tools.common.util.classloader.jarnocache.JarProtocolHandlerWithoutLeak;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webtier.javawebapp.Activator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 *
 * Creates a classloader that can access the project jars.
 *
 */
@SuppressWarnings("rawtypes")
public class WebTierJarClassLoader extends ClassLoader
{

  /**
   * If set to <code>true</code> this will print out information about the class loader.
   */
  private static final boolean DEBUG_CLASSLOADER = Boolean
      .valueOf(Platform.getDebugOption("oracle.eclipse.tools.webtier.javawebapp/debug/classloader"));

  /**
   * This is a list of files that are open on this class loader must be 'open'
   */
  private List<ClassPathEntry> _openFiles;

  /**
   * This is all of the files that are reachable from the entire context
   */
  private final List<ClassPathEntry> _files;

  /**
   * This is the place to store all the streams that are opened from a given classloader
   */
  private List<JarCLInputStream> _openStreams = new LinkedList<JarCLInputStream>();

  /**
   * This is whether or not the Classloader is in the open state.
   */
  private boolean _open = false;

  /**
   * This is the project that we're getting our jars from.
   */
  private IJavaProject _jproj;

  /**
   * Create a new JarClassLoader with a null parent ClassLoader.
   *
   * @param jproj
   *          The IJavaProject that contains the jars that we're interested in getting. If this parameter is set to
   *          null, this classloader will be functionally no different than any other.
   * @param filterOutExternals
   *          if we should filter out external jars
   */
  public WebTierJarClassLoader(IJavaProject jproj, boolean filterOutExternals)
  {
    this(jproj, filterOutExternals, (ClassLoader) null);
  }

  /**
   * Create a new JarClassLoader.
   *
   * @param jproj
   *          The IJavaProject that contains the jars that we're interested in getting. If this parameter is set to
   *          null, this classloader will be functionally no different than any other.
   * @param filterOutExternals
   *          if we should filter out external jars
   * @param parent
   *          This is the parent classloader for this class loader.
   */
  public WebTierJarClassLoader(IJavaProject jproj, boolean filterOutExternals, ClassLoader parent)
  {
    super(parent);
    _jproj = jproj;
    // The entry list is computed once; classpath changes made to the project later are not seen by
    // this instance.
    _files = getProjectClassPathEntries(filterOutExternals);
  }

  /**
   * Call open so that we can actually find the project bits that we're interested in.
   */
  public synchronized void open()
  {
    // Repeated calls do nothing until close(). A reopen rebuilds the open entries from _files.
    if (_open)
      return;

    _openFiles = new ArrayList<ClassPathEntry>(_files.size());
    for (ClassPathEntry cpEntry : _files)
    {
      openEntry(cpEntry);
    }

    _open = true;
    // close() sets this list to null, so it is recreated on every open.
    _openStreams = new LinkedList<JarCLInputStream>();
  }

  private void openEntry(ClassPathEntry cpEntry)
  {
    long time = System.nanoTime();
    long openTime = System.nanoTime();
    cpEntry.open();
    if (DEBUG_CLASSLOADER)
    {
      System.out.printf(">>>>>>   Cost of opening cpEntry %s is %d%n", cpEntry.toString(), (System.nanoTime() - openTime));
    }

    // we add it to the list of open files here in case one of the other files in
    // the mf has the exact same entry.
    _openFiles.add(cpEntry);

    // add and open the jars referenced by the manifest class path
    _recursiveGetManifestJars(cpEntry, _openFiles, true);

    if (DEBUG_CLASSLOADER)
    {
      System.out.printf(">>>>>>   Cost of initializing cpEntry %s is %d%n", cpEntry.toString(),
          (System.nanoTime() - time));
    }
  }

  /**
   * This method will look through all of the jars that are reachable in the project.
   *
   * @return ClassPathEntry list that contain all of the cpEntry items for the classpath.
   */
  private List<ClassPathEntry> getProjectClassPathEntries(boolean filterOutExternals)
  {
    List<ClassPathEntry> result = new ArrayList<ClassPathEntry>();

    if (_jproj != null)
    {
      try
      {
        long time = System.nanoTime();
        // Lookup order follows the order of these roots.
        IPackageFragmentRoot[] entries = _jproj.getAllPackageFragmentRoots();
        if (DEBUG_CLASSLOADER)
          System.out.printf("\t>>>>> Cost of getting frag roots is %d%n", (System.nanoTime() - time));

        for (IPackageFragmentRoot entry : entries)
        {
          ClassPathEntry newInternalCPEntry = null;

          if (entry.isExternal())
          {
            // When filterOutExternals is set, external roots are skipped entirely.
            if (!filterOutExternals)
            {
              IPath path = entry.getPath();
              if (entry.isArchive())
                newInternalCPEntry = new JarClassPathEntry(path.toFile(), entry);
              else
                newInternalCPEntry = new DirectoryClassPathEntry(path);
            }
          }
          else
          {
            if (entry.isArchive())
            {
              IResource resource = entry.getResource();
              if (resource != null && resource.exists())
              {
                // The raw location is the file-system path of the workspace jar. A root whose
                // resource is missing or has no location is dropped.
                IPath rawLocation = resource.getRawLocation();
                if (rawLocation != null)
                {
                  File file = rawLocation.toFile();
                  if (file != null)
                    newInternalCPEntry = new JarClassPathEntry(file, entry);
                }
              }
            }
            else
            {
              IResource resource = entry.getCorrespondingResource();
              // Source folders map to the folder holding their compiled classes, not to the
              // sources.
              if (entry.getKind() == IPackageFragmentRoot.K_SOURCE)
              {
                if (entry.getResource().getProject().equals(_jproj.getProject()))
                {
                  IClasspathEntry cpEntry = JavaCore.getResolvedClasspathEntry(entry.getRawClasspathEntry());
                  IPath path = cpEntry.getOutputLocation();
                  if (path == null)
                  {
                    // no specific output location, use the project's default output location
                    path = _jproj.getOutputLocation(); // this is /projectName/pathToOutputLocation
                    // For example, /proj/bin loses its first segment to become bin, which is
                    // appended to the project location to give /home/ws/proj/bin.
                    path = _jproj.getProject().getLocation().append(path.removeFirstSegments(1));
                  }
                  else
                  {
                    // the output location is of the format /projectName/output/path, inside the project
                    path = _jproj.getProject().getLocation().append(path.removeFirstSegments(1));
                  }

                  newInternalCPEntry = new DirectoryClassPathEntry(path);
                }
                else
                {
                  // A source root belonging to another project uses that project's default output
                  // folder.
                  IPath path = entry.getJavaProject().getOutputLocation();
                  path = entry.getJavaProject().getProject().getLocation().append(path.removeFirstSegments(1));
                  newInternalCPEntry = new DirectoryClassPathEntry(path);
                }
              }
              else
              {
                // Binary class folders are used at their own location.
                newInternalCPEntry = new DirectoryClassPathEntry(resource.getLocation());
              }
            }
          }

          if (newInternalCPEntry != null)
          {
            result.add(newInternalCPEntry);
          }
        }

        return result;
      }
      catch (JavaModelException e)
      {
        // The entries gathered before the failure are still returned below.
        LogMgr.getUnhandledExceptionLogger().error("getAllTypes failed:", e);
      }
    }

    return result;
  }

  /**
   * Close this classloader. At this point, this class should be marked as closed.
   */
  public synchronized void close()
  {
    if (!_open)
      return;

    // _open is cleared before the streams are closed, so the closeInputStream callback from each
    // JarCLInputStream skips removing itself; otherwise the list would change while being iterated
    // and throw ConcurrentModificationException.
    _open = false;
    for (JarCLInputStream st : _openStreams)
    {
      try
      {
        st.close();
      }
      catch (IOException ioe)
      {
        LoggingService.logException(Activator.PLUGIN_ID, ioe, "Failed to close stream");
      }
    }

    _openStreams = null;

    for (ClassPathEntry cpEntry : _openFiles)
    {
      cpEntry.close();
    }

    _openFiles = null;
  }

  /**
   *
   * @return List of all of the cpEntry items that are reachable via the jar manifest recursion
   */
  public Collection<ClassPathEntry> getReachableJarFiles()
  {
    // Returns the live list built in the constructor. Jars reached through manifests are kept only
    // in the open list.
    return _files;
  }

  /**
   * @return An unmodifiable view of the class path entries this Jar ClassLoader is operating on.
   */
  @SuppressWarnings({ "unchecked" })
  public Collection<ClassPathEntry> getFiles()
  {
    // Unlike getReachableJarFiles, this view prevents callers from changing the list.
    return Collections.unmodifiableCollection(_files);
  }

  /**
   * @param in
   *          The stream that can be closed.
   */
  private synchronized void closeInputStream(JarCLInputStream in)
  {
    // After close() the list is null and every stream is being closed there, so nothing is
    // removed.
    if (_open)
      _openStreams.remove(in);
  }

  @Override
  protected synchronized Class<?> findClass(String name) throws ClassNotFoundException
  {
    // Lookups open the loader on demand, so callers need not call open() first.
    if (!_open)
      open();

    byte[] b = loadClassData(name);
    if (b == null)
    {
      throw new ClassNotFoundException("Could not find class " + name);
    }

    Class<?> clazz = defineClass(name, b, 0, b.length);
    String pkgName = getPackageName(name);
    if (pkgName != null)
    {

      // Checking first avoids the IllegalArgumentException that definePackage throws for a name
      // already defined. The package gets no manifest attributes, and a class in the default
      // package (no dot) gets none.
      Package pkg = getPackage(pkgName);
      if (pkg == null)
      {
        definePackage(pkgName, null, null, null, null, null, null, null);
      }
    }

    return clazz;
  }

  /**
   * Given a class name. Return the package name for the class.
   *
   * @param fullyQualifiedName
   *          The class name to generate the package for.
   * @return The package name for the class. If <code>null</code> is returned, then there is no package for the
   *         associated class.
   */
  private String getPackageName(String fullyQualifiedName)
  {
    int index = fullyQualifiedName.lastIndexOf('.');
    if (index != -1)
    {
      return fullyQualifiedName.substring(0, index);
    }
    return null;
  }

  @SuppressWarnings("resource")
  private byte[] loadClassData(String name)
  {
    // "a.b.C" becomes "a/b/C.class", and "a.b.C$D" becomes "a/b/C$D.class".
    name = name.replace('.', '/');
    name = name + ".class";
    InputStream input = getResourceAsStreamInternal(name);
    if (input == null)
      return null;

    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int len;
      // With a 1024-byte buffer, read never returns 0, so the loop ends only at end of stream
      // (-1).
      while ((len = input.read(buf)) > 0)
      {
        baos.write(buf, 0, len);
      }
      baos.close();
      return baos.toByteArray();
    }
    catch (IOException e)
    {
      // A read error is reported as a missing class, so findClass throws ClassNotFoundException.
      return null;
    }
    finally
    {
      try
      {
        input.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  private synchronized InputStream getResourceAsStreamInternal(String name)
  {
    InputStream input = null;
    // Parent first: a resource the parent can supply is never looked up in the project entries.
    if (getParent() != null)
      input = getParent().getResourceAsStream(name);

    if (input != null)
      return input;

    if (!_open)
    {
      open();
    }

    // Entries are searched in _openFiles order: project entries in root order, each followed by
    // the jars its manifest references. The first match wins.
    for (ClassPathEntry file : _openFiles)
    {
      InputStream inStream = file.getResourceAsStream(name);
      if (inStream != null)
      {
        return inStream;
      }
    }

    return null;
  }

  @Override
  public synchronized InputStream getResourceAsStream(String name)
  {
    InputStream is = getResourceAsStreamInternal(name);
    if (is != null)
    {
      // Only streams handed out publicly are tracked, so close() can close any the caller left
      // open; loadClassData closes its own stream.
      JarCLInputStream result = new JarCLInputStream(is);
      if (!_open)
        open();

      _openStreams.add(result);
      return result;
    }
    return null;
  }

  @Override
  protected synchronized URL findResource(String name)
  {
    // The parent's result takes precedence, as in getResourceAsStreamInternal.
    URL parentURL = null;
    if (this.getParent() != null)
      parentURL = this.getParent().getResource(name);

    if (parentURL != null)
      return parentURL;

    long time = System.nanoTime();

    if (!_open)
    {
      open();
    }

    if (DEBUG_CLASSLOADER)
      System.out.printf("\t>>>>> Cost to open classloader: %d%n", (System.nanoTime() - time));

    time = System.nanoTime();

    for (ClassPathEntry f : _openFiles)
    {
      URL url = f.findResource(name);
      if (url != null)
      {
        if (DEBUG_CLASSLOADER)
          System.out.printf("\t>>>>> Cost to find resource in JarClassLoader: %d%n", (System.nanoTime() - time));

        return url;
      }
    }

    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected synchronized Enumeration<URL> findResources(String name) throws IOException
  {
    if (!_open)
    {
      open();
    }

    // Collects one match from every entry, in search order. ClassLoader.getResources adds the
    // parent's results, not this method.
    Vector<URL> urls = new Vector<URL>();
    for (ClassPathEntry file : _openFiles)
    {
      URL url = file.findResource(name);
      if (url != null)
      {
        urls.add(url);
      }
    }

    return urls.elements();
  }

  /**
   * This class is for keeping track of the residency of the InputStreams that get opened by the JarCLClassLoader.
   */
  private class JarCLInputStream extends InputStream
  {
    private boolean _closed = false;
    private final InputStream _input;

    public JarCLInputStream(InputStream origInput)
    {
      _input = origInput;
    }

    @Override
    public void close() throws IOException
    {
      // Closing is idempotent. _closed is set only once the wrapped stream closed without error,
      // so a failed close can be attempted again.
      if (_closed)
        return;

      try
      {
        super.close();
        if (_input != null)
          _input.close();
        _closed = true;
      }
      finally
      {
        // Deregistration runs even when closing the wrapped stream throws, so the loader does not
        // keep tracking a stream the caller has closed.
        closeInputStream(this);
      }
    }

    @Override
    public int read() throws IOException
    {
      return _input.read();
    }

    @Override
    public int available() throws IOException
    {
      return _input.available();
    }

    @Override
    public synchronized void mark(int readlimit)
    {
      _input.mark(readlimit);
    }

    @Override
    public boolean markSupported()
    {
      return _input.markSupported();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
      return _input.read(b, off, len);
    }

    @Override
    public int read(byte[] b) throws IOException
    {
      return _input.read(b);
    }

    @Override
    public synchronized void reset() throws IOException
    {
      _input.reset();
    }

    @Override
    public long skip(long n) throws IOException
    {
      return _input.skip(n);
    }
  }

  private static class JarClassPathEntry extends ClassPathEntry
  {
    private JarFile _jarfile;

    /**
     * @param file
     *          The jar file for this classpath entry.
     */
    public JarClassPathEntry(File file, IPackageFragmentRoot packageRoot)
    {
      super(file);
    }

    @Override
    protected void doOpen()
    {
      try
      {
        long time = System.nanoTime();
        _jarfile = new JarFile(_file);
        if (DEBUG_CLASSLOADER)
          System.out.printf(">>>>> Cost of opening JarFile %s is %d%n", _file.toString(), (System.nanoTime() - time));
      }
      catch (FileNotFoundException e)
      {
        // ignore this error
        // This will occur when the JAR file is not found.
        // Rather than having a log record here, we'll make it a NO OP.
      }
      catch (IOException ioe)
      {
        LoggingService.logException(Activator.PLUGIN_ID, ioe,
            "Unable to create JarFile for cpEntry: " + _file);
        // Resetting _open lets a later lookup retry opening the jar. A missing file (the
        // FileNotFoundException above) leaves the entry marked open with a null JarFile, so it is
        // not retried and yields no resources.
        _open = false;
      }
    }

    public JarFile getJarFile()
    {
      return _jarfile;
    }

    @Override
    protected void doClose()
    {
      try
      {
        if (_jarfile != null)
        {
          _jarfile.close();
        }
        _jarfile = null;
      }
      catch (IOException ioe)
      {
        LoggingService.logException(Activator.PLUGIN_ID, ioe,
            "Failed to close jar: " + _jarfile);
      }
    }

    @Override
    public boolean isJarFile()
    {
      return true;
    }

    @Override
    public String toString()
    {
      // Before open or after close, the jar is shown as <uninitialized>.
      return "JarClassPathEntry: " + (_jarfile != null ? _jarfile.toString() : "<uninitialized>");
    }

    @Override
    public boolean equals(Object o)
    {
      if (!(o instanceof JarClassPathEntry))
        return false;

      if (_file == null)
      {
        if (((JarClassPathEntry) o)._file == null)
        {
          return true;
        }
        else
        {
          return false;
        }
      }
      else
      {
        // Jars compare and hash by their File path, opened or not.
        return _file.equals(((JarClassPathEntry) o)._file);
      }
    }

    @Override
    public int hashCode()
    {
      if (_file == null)
      {
        return 0;
      }
      else
      {
        return _file.hashCode();
      }
    }

    @Override
    protected URL doFindResource(String name)
    {
      if (_jarfile != null)
      {
        ZipEntry entry = _jarfile.getEntry(name);
        if (entry != null)
        {
          try
          {
            String fileUrl = _file.toURI().toURL().toExternalForm();
            // This yields a URL such as jar:file:/lib/a.jar!/a/b/C.class. Opening it goes through
            // JarProtocolHandlerWithoutLeak instead of the default jar handler.
            return new URL("jar", "", -1, fileUrl + "!/" + name, new JarProtocolHandlerWithoutLeak());
          }
          catch (MalformedURLException e)
          {
            return null;
          }
        }
      }

      return null;
    }

    @Override
    protected InputStream doGetResourceAsStream(String name)
    {
      if (_jarfile != null)
      {
        try
        {
          ZipEntry entry = _jarfile.getEntry(name);
          if (entry != null)
          {
            return _jarfile.getInputStream(entry);
          }
        }
        catch (IOException ioe)
        {
          LoggingService.logException(Activator.PLUGIN_ID, ioe,
              "Unable to get entry from jar: " + _jarfile);
        }
      }

      return null;
    }
  }

  private static class DirectoryClassPathEntry extends ClassPathEntry
  {
    /**
     * @param path
     *          The path to the file that we're looking for
     */
    public DirectoryClassPathEntry(IPath path)
    {
      super(path);
    }

    /**
     * This method does nothing.
     */
    @Override
    protected void doOpen()
    {
      // NO-OP
    }

    /**
     * This method does nothing.
     */
    @Override
    protected void doClose()
    {
      // NO-OP
    }

    @Override
    public boolean isJarFile()
    {
      return false;
    }

    @Override
    public String toString()
    {
      return "DirectoryClassPathEntry: " + (_file != null ? _file.toString() : "<uninitialized>");
    }

    @Override
    public boolean equals(Object o)
    {
      if (!(o instanceof DirectoryClassPathEntry))
        return false;

      if (_file == null)
      {
        if (((DirectoryClassPathEntry) o)._file == null)
        {
          return true;
        }
        else
        {
          return false;
        }
      }
      else
      {
        // Directories compare and hash by their File path.
        return _file.equals(((DirectoryClassPathEntry) o)._file);
      }
    }

    @Override
    public int hashCode()
    {
      if (_file == null)
      {
        return 0;
      }
      else
      {
        return _file.hashCode();
      }
    }

    @Override
    protected URL doFindResource(String name)
    {
      if (_file != null)
      {
        try
        {
          // Resource names use '/' separators and resolve relative to the directory. The existence
          // check turns a missing file into null instead of an exception.
          File file = new File(_file, name);
          if (!file.exists())
            return null;

          return file.toURI().toURL();
        }
        catch (MalformedURLException e)
        {
          return null;
        }
      }
      return null;
    }

    @Override
    protected InputStream doGetResourceAsStream(String name)
    {
      if (_file != null)
      {
        try
        {
          File file = new File(_file, name);
          if (!file.exists())
            return null;

          return new BufferedInputStream(new FileInputStream(file));
        }
        catch (FileNotFoundException e)
        {
        }
      }
      return null;
    }
  }

  private static abstract class ClassPathEntry
  {
    protected boolean _open = false;

    /**
     * This is the file that is opened stored.
     */
    protected final File _file;

    /**
     * @param path
     *          The path of the file this cpEntry represents.
     */
    protected ClassPathEntry(IPath path)
    {
      this(path.toFile());
    }

    /**
     * @param file
     *          The file this cpEntry represents.
     */
    protected ClassPathEntry(File file)
    {
      _file = file;
    }

    /**
     * This will return the File that is referenced by this ClassPathEntry.
     *
     * @return the file that is associated with this ClassPathEntry.
     */
    public final synchronized File getFile()
    {
      return _file;
    }

    /**
     * This method will open the class path so that it is now possible to get items from it.
     */
    public void open()
    {
      if (_open)
      {
        return;
      }

      // _open is set before doOpen so a subclass can clear it again on failure and allow a retry.
      _open = true;
      doOpen();
    }

    /**
     * The internal implementation of the open method.
     */
    protected abstract void doOpen();

    /**
     * This method gets called when we're closing this JarClassLoaders.
     */
    public void close()
    {
      if (!_open)
        return;

      _open = false;
      doClose();
    }

    /**
     * This is the internal implementation of close.
     */
    protected abstract void doClose();

    /**
     * @return Whether or not this ClassPathEntry represents a jar file.
     */
    public abstract boolean isJarFile();

    /**
     * Compares two ClassPathEntry objects to see if they are the same.
     *
     * @param o
     *          The object that we're going to use to test for equality.
     * @return <code>true</code> if the object is equal to this implementation.
     */
    @Override
    public abstract boolean equals(Object o);

    /**
     * Get the hashcode (for use in hash maps and other data structures.)
     *
     * @return The hash-code for this object
     */
    @Override
    public abstract int hashCode();

    /**
     * This method will try to find the associated resource in this cpEntry.
     *
     * @param name
     *          The name of the resource that we're trying to get.
     * @return The URL that represents the resource that we're looking for.
     */
    public URL findResource(String name)
    {
      if (!_open)
        open();

      return doFindResource(name);
    }

    /**
     * The internal implementation of find resource
     *
     * @param name
     *          The name of the resource to find
     * @return An URL that represents the resource we're finding.
     */
    protected abstract URL doFindResource(String name);

    /**
     * Get an InputStream from this particular class-path entry.
     *
     * @param name
     *          The name of the Resource that we're trying to get
     * @return The input stream for the resource.
     */
    public synchronized InputStream getResourceAsStream(String name)
    {
      if (!_open)
        open();

      return doGetResourceAsStream(name);
    }

    /**
     * The internal implementation of getResourceAsStream.
     *
     * @param name
     *          The name of the resource to get
     * @return The InputStream of the resource.
     */
    protected abstract InputStream doGetResourceAsStream(String name);
  }

  private void _recursiveGetManifestJars(ClassPathEntry jarFile, List<ClassPathEntry> manifestJars, boolean openJars)
  {
    // Directory entries have no manifest to follow.
    if (!jarFile.isJarFile())
      return;

    JarFile jar = null;
    try
    {
      jar = ((JarClassPathEntry) jarFile).getJarFile();
      if (jar != null)
      {
        Manifest mf = jar.getManifest();
        if (mf == null)
        {
          // not all jars are required to have manifests,
          // therefore this is not an error case.
          return;
        }
        String classpath = mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
        if (classpath == null)
        {
          // same situation as the manifest - nothing to follow.
          return;
        }

        File parent = ((JarClassPathEntry) jarFile).getFile().getParentFile();
        // Class-Path entries are separated by spaces and resolved against the directory of the
        // referring jar. For example, "b.jar  sub/c.jar" in /lib/a.jar gives /lib/b.jar and
        // /lib/sub/c.jar, and the empty token between the two spaces is skipped.
        String[] rgPaths = classpath.split(" ");
        for (String path : rgPaths)
        {
          if (path.length() == 0)
            continue;

          File file = new File(parent, path);
          if (file.exists())
          {
            ClassPathEntry cpEntry = new JarClassPathEntry(file, null);
            // contains relies on JarClassPathEntry.equals, which compares the jar files' paths, so
            // a jar already in the list is skipped, which also stops cycles.
            if (!manifestJars.contains(cpEntry))
            {
              // The recursion passes openJars on, so a nested jar is opened and its own manifest
              // is followed too.
              if (openJars)
              {
                cpEntry.open();
              }
              manifestJars.add(cpEntry);
              _recursiveGetManifestJars(cpEntry, manifestJars, openJars);
            }
          }
        }
      }
      else
      {
        /*
         * If jar is null then its gotta be a directory. Probably output dir of another project
         */
        File file = ((JarClassPathEntry) jarFile).getFile();
        if (file.exists())
        {
          openEntry(new DirectoryClassPathEntry(new Path(file.getPath())));
        }
      }
    }
    catch (IOException e)
    {
      // This does not need to log
      // it may have already been disposed and reused.
    }
  }

  private void _recursiveGetManifestJars(ClassPathEntry jarFile, List<ClassPathEntry> manifestJars)
  {
    _recursiveGetManifestJars(jarFile, manifestJars, false);
  }

  /**
   * Closes all parent classloader and this.
   *
   * @param loader
   *          The classloader to close together with its parents.
   */
  public static final void close(ClassLoader loader)
  {
    if (loader != null)
    {
      if (loader instanceof WebTierJarClassLoader)
      {
        ((WebTierJarClassLoader) loader).close();
        // The self-parent check stops endless recursion on a loader that reports itself as its
        // parent.
        if (loader.getParent() != null && loader.getParent() != loader)
          close(loader.getParent());
      }
      else if (loader instanceof MultiParentClassLoader)
      {
        // For a MultiParentClassLoader, each of its parents is closed; its own getParent chain is
        // not walked separately.
        ClassLoader[] parents = ((MultiParentClassLoader) loader).getAllParents();
        if (parents != null)
        {
          for (ClassLoader parent : parents)
          {
            close(parent);
          }
        }
      }
      else
      {
        if (loader.getParent() != null && loader.getParent() != loader)
          close(loader.getParent());
      }
    }
  }
}
