/*
 * Loads classes and resources from a list of jar, zip or directory entries, reading jars through
 * JarFile objects it opens and closes itself rather than through URLClassLoader. Class and
 * single-resource lookups try the parent first and then search the open entries in order, with
 * jars named in a manifest's Class-Path placed after the jar naming them. The loader opens lazily
 * on first lookup, and close() closes the streams still outstanding and every entry, after which a
 * lookup reopens everything. ClassPathEntry wraps one file, opens it on demand and compares by
 * file; the static close walks a loader chain.
 */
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
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import oracle.eclipse.tools.application.common.services.util.WorkspaceUtil;
import oracle.eclipse.tools.common.util.classloader.JarClassLoader;
import oracle.eclipse.tools.common.util.classloader.MultiParentClassLoader;
import oracle.eclipse.tools.common.util.classloader.jarnocache.JarProtocolHandlerWithoutLeak;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webtier.javawebapp.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/*
 ClassLoader that does not lock the jar files the way
 java.net.URLClassLoader does.
 */
public class JarSafeJarClassLoader extends ClassLoader
{
    /**
     * Entries actually searched, in order: each configured entry followed by the jars its manifest
     * Class-Path reaches; null before the first open() and after close().
     */
    private List<ClassPathEntry> _openFiles;
    /**
     * Configured entries in the order given, deduplicated through ClassPathEntry.equals, so two
     * entries for the same File collapse into one.
     */
    private final LinkedHashSet<ClassPathEntry> _classpathEntries;
    /**
     * Streams handed out by getResourceAsStream and not yet closed by the caller; close() closes
     * whatever remains, and the field is null from close() until the next open().
     */
    private List<JarCLInputStream> _openStreams = new LinkedList<JarCLInputStream>();
    /**
     * Makes repeated open() and close() calls no-ops; every lookup tests it to open the loader
     * lazily, including after a close().
     */
    private boolean _open = false;

    public JarSafeJarClassLoader( List<ClassPathEntry> jarFiles )
    {
        this( jarFiles, null );
    }

    public JarSafeJarClassLoader( List<ClassPathEntry> files, ClassLoader parent )
    {
        super( parent );
        _classpathEntries = new LinkedHashSet<ClassPathEntry>( files );
    }

    public synchronized void open()
    {
        if ( _open )
            return;
        _openFiles = new ArrayList<ClassPathEntry>( _classpathEntries.size() );
        for ( ClassPathEntry cpEntry : _classpathEntries )
        {
            // Each configured entry is opened and appended before its manifest is scanned, so the
            // jars it references land right after it in search order.
            cpEntry.open();
            _openFiles.add( cpEntry );
            // Passing true opens the jars named directly in this manifest; deeper levels are
            // appended unopened and open when a lookup first reaches them.
            _recursiveGetManifestJars(cpEntry, _openFiles, true);
        }
        // Workspace jars are closed right after scanning, so the loader does not hold them open;
        // each reopens by itself the next time a lookup reaches it.
        releaseWorkspaceJarFiles();
        _open = true;
        _openStreams = new LinkedList<JarCLInputStream>();
    }
    
    /**
     * Closes only entries for non-directory files inside the workspace; a null list means open()
     * has not run yet.
     */
    void releaseWorkspaceJarFiles() {
        if (_openFiles == null) {
            return;
        }
        for (ClassPathEntry entry : _openFiles) {
            if (entry.isWorkspaceJarFile()) {
                entry.close();
            }
        }
    }

    public synchronized void close()
    {
        if ( !_open )
            return;
        // Cleared before the streams are closed so each stream's close callback, via
        // closeInputStream, skips removing itself from the list this loop is iterating.
        _open = false;
        for ( JarCLInputStream st : _openStreams )
        {
            try
            {
                st.close();
            }
            catch ( IOException ioe )
            {
                LoggingService.logException( Activator.PLUGIN_ID, ioe, "Failed to close stream" );
            }
        }
        _openStreams = null;
        for ( ClassPathEntry cpEntry : _openFiles )
        {
            cpEntry.close();
        }
        _openFiles = null;
    }

    /**
     * Returns only the configured entries, not the manifest-reached jars collected in _openFiles
     * during open().
     */
    public Collection<ClassPathEntry> getReachableJarFiles()
    {
        return _classpathEntries;
    }

    public Collection<ClassPathEntry> getFiles()
    {
        return Collections.unmodifiableCollection( _classpathEntries );
    }

    private synchronized void closeInputStream( JarCLInputStream in )
    {
        // After close() the list is null or mid-iteration, so a stream deregisters itself only
        // while the loader is open.
        if ( _open )
        {
            _openStreams.remove( in );
        }
    }

    @Override
    protected synchronized Class<?> findClass( String name ) 
        throws ClassNotFoundException
    {
        if ( !_open )
        {
            // A closed loader reopens here, so classes can still be found after close().
            open();
        }
        byte[] classData = loadClassData( name );
        if ( classData == null )
            throw new ClassNotFoundException( "Could not find class " + name );

        final Class<?> clazz = defineClass( name, classData, 0, classData.length );

        /*
         * Define a package for the class if none is defined yet.
         */
        final String pkgName = getPackageName( name );
        // A class in the default package, such as "Foo", gets no Package defined.
        if ( pkgName != null )
        {
            Package pkg = getPackage( pkgName );
            if ( pkg == null )
            {
                // The package is defined with no specification or implementation attributes and no
                // seal URL.
                definePackage( pkgName, null, null, null, null, null, null, null );
            }
        }
        return clazz;
    }

    /*
     * Returns the package name for a fully qualified class name
     * or null if no package name exists.
     */
    private String getPackageName( String fullyQualifiedName )
    {
        // Example: "com.acme.Foo" yields "com.acme"; "Foo" has no dot and yields null.
        int index = fullyQualifiedName.lastIndexOf( '.' );
        if ( index != -1 )
        {
            return fullyQualifiedName.substring( 0, index );
        }
        return null;
    }

    private byte[] loadClassData( String name )
    {
        // Example: "com.acme.Foo" becomes the resource name "com/acme/Foo.class".
        name = name.replace( '.', '/' );
        name += ".class";
        InputStream input = getResourceAsStreamInternal( name );
        if ( input == null )
            return null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream( );
            int len;
            byte[] buf = new byte[1024];
            // Copies in 1 KB chunks until read returns -1, or 0.
            while ( ( len = input.read( buf ) ) > 0 )
            {
                baos.write( buf, 0, len );
            }
            baos.close();
            return baos.toByteArray();
        }
        catch ( IOException e )
        {
            // A read failure is reported as null, which findClass turns into
            // ClassNotFoundException.
            return null;
        }
        finally
        {
            try
            {
                input.close();
            }
            catch ( IOException e )
            {
            }
        }
    }

    private synchronized InputStream getResourceAsStreamInternal( String name )
    {
        InputStream input = null;
        // The parent is searched before any entry, so a resource both provide comes from the
        // parent.
        if ( getParent() != null )
        {
            input = getParent().getResourceAsStream( name );
        }
        if ( input != null )
            return input;
        if ( !_open )
            open();
        // The first entry in _openFiles order that holds the name wins.
        for ( ClassPathEntry file : _openFiles )
        {
            InputStream inStream = file.getResourceAsStream( name );
            if ( inStream != null )
                return inStream;
        }
        return null;
    }

    @Override
    public synchronized InputStream getResourceAsStream( String name )
    {
        InputStream is = getResourceAsStreamInternal( name );
        if ( is != null )
        {
            // Wrapped so the loader can track the stream and close it when the loader closes.
            JarCLInputStream result = new JarCLInputStream( is );
            // A stream supplied by the parent does not open the loader inside
            // getResourceAsStreamInternal, so it is opened here to make _openStreams non-null.
            if ( !_open )
                open();
            _openStreams.add( result ); //For closing later
            return result;
        }
        return null;
    }

    @Override
    protected synchronized URL findResource( String name )
    {
        URL parentURL = null;
        if ( getParent() != null )
        {
            parentURL = getParent().getResource( name );          
        }
        if ( parentURL != null )
            return parentURL;
        if ( !_open )
            open();
        // Same order as the stream lookup: parent first, then entries in _openFiles order, first
        // hit returned.
        for ( ClassPathEntry f : _openFiles )
        {
            URL url = f.findResource( name );
            if (url != null)
                return url;
        }
        return null;
    }

    @Override
    protected synchronized Enumeration<URL> findResources( String name )
        throws IOException
    {
        if ( !_open )
            open();
        // Only this loader's entries are collected; ClassLoader.getResources adds the parent's
        // results. One URL per entry that holds the name, so a name present in three jars gives
        // three URLs.
        Vector<URL> urls = new Vector<URL>();
        for ( ClassPathEntry file : _openFiles )
        {
            URL url = file.findResource( name );
            if ( url != null )
                urls.add( url );
        }
        return urls.elements();
    }

    /**
     * Passes every call to the wrapped stream; its only added behaviour is deregistering from the
     * loader when closed.
     */
    private class JarCLInputStream
        extends InputStream
    {
        private boolean _closed = false;
        private final InputStream _input;

        public JarCLInputStream( InputStream origInput )
        {
            _input = origInput;
        }

        @Override
        public void close()
            throws IOException
        {
            // A second close does nothing.
            if ( _closed )
                return;
            try
            {
                super.close();
                if ( _input != null )
                    _input.close();
                // _closed is set only if the wrapped close succeeds; the finally still deregisters
                // the stream either way.
                _closed = true;
            }
            finally
            {
                JarSafeJarClassLoader.this.closeInputStream( this );
            }
        }

        @Override
        public int read()
            throws IOException
        {
            return _input.read();
        }

        @Override
        public int available()
            throws IOException
        {
            return _input.available();
        }

        @Override
        public synchronized void mark( int readlimit )
        {
            _input.mark( readlimit );
        }

        @Override
        public boolean markSupported()
        {
            return _input.markSupported();
        }

        @Override
        public int read( byte[] b, int off, int len )
            throws IOException
        {
            return _input.read( b, off, len );
        }

        @Override
        public int read( byte[] b )
            throws IOException
        {
            return _input.read( b );
        }

        @Override
        public synchronized void reset()
            throws IOException
        {
            _input.reset();
        }

        @Override
        public long skip( long n )
            throws IOException
        {
            return _input.skip( n );
        }
    }
    
    /**
     * One classpath file or directory. Equality and hashing use only the File, so entries for the
     * same file with different resources count as equal.
     */
    static class ClassPathEntry {
        
        // This is the workspace root resource
        public static final IResource NOT_A_WORKSPACE_RESOURCE = ResourcesPlugin.getWorkspace().getRoot();
        
        /**
         * Non-null only while open and only when the file has a jar or zip name and JarFile could
         * read it.
         */
        private JarFile _jarfile;
        private final File _file;
        /**
         * True after open() for directories, other files and readable jars; false again after a
         * failed JarFile creation so the next access retries.
         */
        private boolean _open = false;
        
        // If this classpath entry is inside a workspace folder, this'll be
        // passed in.
        private final IResource _resource;
        
        /**
         * A null resource makes isWorkspaceFile look the file up in the workspace;
         * NOT_A_WORKSPACE_RESOURCE skips that lookup and counts as outside.
         */
        public ClassPathEntry(File file, IResource resource) {
            this._file = file;
            this._resource = resource;
        }
        
        public ClassPathEntry(File file) {
            this(file, null);
        }
        
        /**
         * Decides which entries releaseWorkspaceJarFiles closes: workspace files that are not
         * directories.
         */
        private boolean isWorkspaceJarFile() {
            if (isWorkspaceFile(_file) && !_file.isDirectory()) {
                return true;
            }
            return false;
        }
        
        // Tries its best to check if this file is a workspace file without looking
        // up workspace resources - this method will often compute the result
        // by simply checking the given resource.
        private boolean isWorkspaceFile(File file) {
            // If the resource is the special not-a-resource resource, we will never look it up.
            if (_resource == NOT_A_WORKSPACE_RESOURCE) {
                return false;
            }
            
            // If the specific resource given to us is not a file, we fall back to the
            // less efficient path of finding the corresponding IFile.
            if (_resource != null && _resource.getType() == IResource.FILE) {
                return true;
            }
            // Path-based lookup, used when no resource was given or the given one is not a file;
            // the file must also exist in the workspace.
            final IFile workspaceFile = WorkspaceUtil.getWorkspaceFile(file);
            if (workspaceFile != null && workspaceFile.exists()) {
                return true;
            }
            return false;
        }
        
        /**
         * Opens lazily; returns null for directories and for jars that failed to open.
         */
        private JarFile getJarFile() {
            if (!_open) {
                open();
            }
            return _jarfile;
        }
        
        private File getFile() {
            return _file;
        }
        
        private void open() {
            if (_open) {
                // Already opened.
                return;
            }
            // Set before trying, so directories and non-jar files count as opened with no JarFile.
            _open = true;
            if (isJarFile(_file)) {
                try {
                    _jarfile = new JarFile(_file);
                } catch (IOException ioe) {
                    LoggingService.logException(Activator.PLUGIN_ID, ioe, "Unable to create JarFile for file: "+_file);
                    // Reset so a later call retries opening the jar.
                    _open = false;
                }
            }
        }
        
        private void close() {
            if (!_open) {
                return;
            }
            _open = false;
            try {
                if (_jarfile != null) {
                    // Dropping the reference makes getJarFile and lookups rebuild the JarFile
                    // after a reopen.
                    _jarfile.close();
                    _jarfile = null;
                }
            } catch (IOException ioe) {
                LoggingService.logException(Activator.PLUGIN_ID, ioe, "Failed to close jar: "+_jarfile);
            }
        }
        
        /**
         * A file with a jar name that failed to open reports false here, so manifest scanning
         * skips it.
         */
        private boolean isJarFile() {
            if (!_open) {
                open();
            }
            if (_jarfile != null) {
                // Yes, it's definitely a jar file.
                return true;
            }
            return false;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o instanceof ClassPathEntry) {
                final File f = ((ClassPathEntry)o)._file;
                // Two entries without a file are equal, matching the hashCode of 0.
                if (f == null && _file == null) {
                    return true;
                }
                if (f != null && _file != null) {
                    return _file.equals(f);
                }
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            if (_file == null) {
                return 0;
            }
            return _file.hashCode();
        }
        
        // Returns true if the file extension of the file is a java archive extension
        private boolean isJarFile(File file) {
            try {
                if ( file == null )
                    return false;
                if ( file.isDirectory() )
                    return false;
                // Only the name's ending is tested, e.g. "lib.jar" and "src.zip" match and
                // "classes" does not; contents are not examined. Any exception yields false.
                return (file.getName().endsWith( "jar" ) || file.getName().endsWith( "zip" ));
            } catch (Exception e) {
                return false;
            }
        }
        
        private URL findResource(String name) {
            if (!_open) {
                open();
            }
            try {
                if (_jarfile != null) {
                    ZipEntry entry = _jarfile.getEntry( name );
                    if (entry != null) {
                        String fileUrl = _file.toURI().toURL().toExternalForm();
                        // Example: /lib/a.jar with "x/y.txt" gives jar:file:/lib/a.jar!/x/y.txt,
                        // opened through JarProtocolHandlerWithoutLeak.
                        return new URL( "jar", "", -1, fileUrl + "!/" + name,
                                        new JarProtocolHandlerWithoutLeak() );
                    }
                } else if (_file != null) {
                    // It's a directory...find out if we have this resource by name.
                    File file = new File(_file, name);
                    if (!file.exists()) {
                        return null;
                    }
                    return file.toURI().toURL();
                }
            } catch ( MalformedURLException e )
            {
                // An unconvertible path is treated as not found.
                return null;
            }

            return null; //No entry found
        }
        
        /**
         * A jar stream is read from _jarfile, and JarFile.close closes its streams, so closing
         * this entry ends any stream still in use.
         */
        private synchronized InputStream getResourceAsStream(String name) {
            if (!_open) {
                open();
            }
            if (_jarfile != null) {
                try {
                    ZipEntry entry = _jarfile.getEntry( name );
                    if (entry == null) {
                        return null;
                    }
                    return _jarfile.getInputStream( entry );
                } catch (IOException ioe) {
                    // The failure is logged and treated as not found, so the search moves on to
                    // the next entry.
                    LoggingService.logException(Activator.PLUGIN_ID, ioe, "Unable to get entry from jar: "+_jarfile);
                    return null;
                }
            } else if (_file != null) {
                try {
                    File file = new File( _file, name );

                    if ( !file.exists() )
                        return null;
                    return new BufferedInputStream( new FileInputStream( file ) );
                }
                catch ( FileNotFoundException e )
                {
                    return null;
                }
            }
            return null;
        }
    }
    
    
    /**
     * Appends the existing files named in the jar manifest's Class-Path, resolved against the
     * jar's directory, recursively. Example: /lib/a.jar with "Class-Path: b.jar ext/c.jar" appends
     * /lib/b.jar and /lib/ext/c.jar, then their own references.
     */
    private void _recursiveGetManifestJars( ClassPathEntry jarFile, List<ClassPathEntry> manifestJars, boolean openJars )
    {
        if ( !jarFile.isJarFile())
            return;
        JarFile jar = null;
        // An IOException reading the manifest ends the scan of this jar silently, keeping entries
        // already added.
        try
        {
            jar = jarFile.getJarFile();
            Manifest mf = jar.getManifest();
            if ( mf == null )
                return;
            String classpath = mf.getMainAttributes()
                                 .getValue( Attributes.Name.CLASS_PATH );
            if ( classpath == null )
                return;

            File parent = jarFile.getFile()
                                 .getParentFile();
            // Split on single spaces, so "a.jar  b.jar" yields an empty token, skipped below.
            for ( String path : classpath.split( " " ) )
            {
                if ( path.length() == 0 )
                    continue;
                File file = new File( parent, path );
                // References to missing files are dropped without logging.
                if ( file.exists() )
                {
                    ClassPathEntry cpEntry = new ClassPathEntry( file );
                    // The contains check, using ClassPathEntry.equals, also stops recursion on
                    // cycles, such as a.jar naming b.jar which names a.jar.
                    if ( !manifestJars.contains( cpEntry ) )
                    {
                        if ( openJars )
                        {
                            cpEntry.open();
                        }
                        manifestJars.add( cpEntry );
                        _recursiveGetManifestJars( cpEntry, manifestJars );
                    }
                }
            }
        }
        catch ( IOException e )
        {
        }
    }

    private void _recursiveGetManifestJars( ClassPathEntry jarFile, List<ClassPathEntry> manifestJars )
    {
        _recursiveGetManifestJars( jarFile, manifestJars, false );
    }

        
    /**
     * Walks a loader chain: a JarClassLoader is closed and its parent followed, a
     * MultiParentClassLoader has each of its parents walked, and any other loader is only passed
     * through to its parent.
     */
    public static final void close(ClassLoader loader) {
        if (loader == null) {
            return;
        }
        if (loader instanceof JarClassLoader) {
            ((JarClassLoader)loader).close();
            // The self-parent check prevents endless recursion.
            if ((loader.getParent() != null) && (loader.getParent() != loader)) {
                close(loader.getParent());
            }
        } else if (loader instanceof MultiParentClassLoader) {
            // Only the parents are walked here; the multi-parent loader itself is not closed and
            // its getParent is not followed.
            final ClassLoader[] parents = ((MultiParentClassLoader)loader).getAllParents();
            if (parents == null) {
                return;
            }
            for (ClassLoader parent : parents) {
                close(parent);
            }
        } else {
            if ((loader.getParent() != null) && (loader.getParent() != loader)) {
                close(loader.getParent());
            }
        }
    }
}
