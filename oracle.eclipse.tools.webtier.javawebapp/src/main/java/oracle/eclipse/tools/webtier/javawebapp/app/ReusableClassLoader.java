package oracle.eclipse.tools.webtier.javawebapp.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.eclipse.tools.application.common.services.appservices.IAppClassLoaderProvider;
import oracle.eclipse.tools.common.util.classloader.JarClassLoader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;

/**
 * A class loader representing the partial classloader used for java web applications.  The
 * class loader provides functionality to aid with the full lifecycle of a class loader. A
 * classloader may be acquired once initialized - and only if it is not yet marked as stale.
 * When a class loader no longer has need for this underlying classloader, then the user
 * must release the class loader via the {@link #close()} method
 */
public final class ReusableClassLoader implements IAppClassLoaderProvider.IClassLoader {

  /**
   * Debug option to determine if debug mode for ReusableClassLoader is on or off
   */
  private static final boolean DEBUG = Boolean.valueOf(
          Platform.getDebugOption
          ("oracle.eclipse.tools.webtier.javawebapp/debug/classloader/reusableclassloader"));

  /**
   * The counters are atomic, but acquire, close and markStale also synchronize on this loader.
   * dispose() relies only on the compare-and-set below.
   */
  private final AtomicInteger        _refCount;
  private final AtomicBoolean        _isDisposed;
  private final AtomicBoolean        _isStale;

  private final Comparable<?>        _versionStamp;
  private final ClassLoader          _jarClassLoader;
  private final String               _classLoaderId;
  
  /**
   * Creates a new reusableClassLoader of a fixed version throughout its life.
   * @param project the project the class loader belongs to
   * @param jarClassLoader the wrapped classloader
   * @param versionStamp the version stamp
   */
  public ReusableClassLoader(final IProject project, final ClassLoader jarClassLoader, final Comparable<?> versionStamp) {
    _jarClassLoader = jarClassLoader;
    _refCount       = new AtomicInteger(0);
    _isDisposed     = new AtomicBoolean(false);
    _isStale        = new AtomicBoolean(false);
    _versionStamp   = versionStamp;
    _classLoaderId  = createId(project, versionStamp);
  }

  /**
   * Acquires this classloader for sanction to be used. Acquiring the class loader will
   * increase the reference count associated with the class loader. Once finished with the
   * classloader, the user must call {@link #close()} to decrement the count by one. Once
   * the classloader's reference count drops to zero, then it can be safely disposed
   */
  public synchronized void acquire() {

    // Staleness is checked before disposal, so a loader that is both stale and disposed reports
    // itself as stale.
    if (_isStale.get()) {
      throw new IllegalStateException( 
        "Class loaders must never be newly acquired after they " + "are made stale");
    }

    if (_isDisposed.get()) {
      throw new IllegalStateException(
              "Class loaders must never be newly acquired after they " +
              "are disposed");
    }

    _refCount.incrementAndGet();

    if (DEBUG) {
      printInfo("[ReusableClassLoader] Acquired");
    }

  }

  /**
   * This class loader will decrement its reference count associated with the number of
   * users who have acquired the loader.
   */
  private void release() {

    // Releasing a disposed loader is refused, so close() after disposal throws.
    if (_isDisposed.get()) {
      throw new IllegalStateException("Class loader is being released after disposal");
    }

    _refCount.decrementAndGet();

    if (DEBUG) {
      printInfo("[ReusableClassLoader] Released");
    }

  }

  /**
   * Releases this class loader once the client is done using it. If nobody is actively
   * using our class loader any more, a stale loader is disposed; otherwise the workspace
   * jar files opened by the underlying loader are released.
   */
  @Override
  public synchronized void close() {
    release();
    if (_refCount.get() == 0) {

      // Only a stale loader is disposed when its count reaches zero. A current loader stays open
      // for later acquires and only frees the workspace jar files it opened.
      if (_isStale.get()) {
        dispose();
      }
      // Dispose of any workspace Jar files that were opened.
      else if(_jarClassLoader instanceof JarSafeJarClassLoader){
        ((JarSafeJarClassLoader) _jarClassLoader).releaseWorkspaceJarFiles();
       }

    }

  }

  void dispose() {
    // The compare-and-set lets only the first caller close the wrapped loader; later calls just
    // log.
    if (_isDisposed.compareAndSet(false, true)) {

      // Only the first matching loader type is closed. A loader of any other type is only flagged
      // as disposed.
      if (_jarClassLoader instanceof WebTierJarClassLoader) {
        WebTierJarClassLoader cl = (WebTierJarClassLoader) _jarClassLoader;
        cl.close();
      } else if (_jarClassLoader instanceof JarClassLoader) {
        JarClassLoader cl = (JarClassLoader) _jarClassLoader;
        cl.close();
      }
      else if (_jarClassLoader instanceof JarSafeJarClassLoader) {
        JarSafeJarClassLoader jarSafeClassloader = (JarSafeJarClassLoader) _jarClassLoader;
        jarSafeClassloader.close();
      }
      if (DEBUG) {
        printInfo("[ReusableClassLoader] Disposed");
      }
    }

    /*
     * If the disposal isn't changing the "_isDisposed' flag value then the call to dispose
     * is unnecessary.
     */
    else if (DEBUG) {
      printInfo("[ReusableClassLoader] Unnecessary disposal");
    }

  }

  public ClassLoader getClassLoader() {
    return _jarClassLoader;
  }

  /**
   * After this no new acquire succeeds, and the last close() disposes the loader. Marking a loader
   * that no one holds does not dispose it; that needs an explicit dispose().
   */
  public synchronized void markStale() {
    _isStale.set(true);
  }

  public ClassLoader getParent() {
    return _jarClassLoader.getParent();
  }

  /*----------------------- Wrapper methods -----------------------*/

  public URL getResource(String name) {
    return _jarClassLoader.getResource(name);
  }

  public InputStream getResourceAsStream(String name) {
    return _jarClassLoader.getResourceAsStream(name);
  }

  public Enumeration<URL> getResources(String name) throws IOException {
    return _jarClassLoader.getResources(name);
  }

  public Class<?> loadClass(String name) throws ClassNotFoundException {
    return _jarClassLoader.loadClass(name);
  }

  /**
   * @return returns the version stamp of this reusable class loader
   */
  public Comparable<?> getVersionStamp() {
    return _versionStamp;
  }

  private void printInfo(String msg) {
    System.out.printf("%s: versionStamp=%s , new ref count = %s, " +
        "isStale=%s, isDisposed=%s%n", msg, _classLoaderId.toString(), _refCount.toString(), _isStale.toString(), _isDisposed.toString());
  }

  // General helper method to generate a classloader id from project name and version stamp
  private static String createId(IProject project, Comparable<?> versionStamp) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(project.getName());
    stringBuilder.append("/");
    // versionStamp must not be null. Example: project "shop" with stamp 7 gives the id "shop/7".
    stringBuilder.append(versionStamp.toString());

    return stringBuilder.toString();
  }
}
