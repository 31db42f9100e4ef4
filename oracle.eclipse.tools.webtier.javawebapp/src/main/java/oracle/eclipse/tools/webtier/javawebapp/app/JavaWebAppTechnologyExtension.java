/*
 * Per-project technology extension for Java web applications that owns a class loader manager, a
 * JDT data type introspector and a localizer, and serves them through the provider interfaces it
 * implements. The constructor builds these services and registers workspace listeners: a JDT
 * element listener every time, and a resource change listener only when the project preference
 * reports disabled. Both listeners call reset, which invalidates the manager's class loader and
 * flushes the bean Introspector caches, so later getAppClassLoader calls go through the manager
 * again. Localization calls are forwarded to the localizer, and close unregisters the listeners
 * and disposes what the constructor created. getAppService adds a discovery store and a web root
 * resolver on top of the inherited services.
 */
package oracle.eclipse.tools.webtier.javawebapp.app;

import java.beans.Introspector;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.appservices.IAppClassLoaderProvider;
import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer;
import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.application.common.services.appservices.IDatatypeProvider;
import oracle.eclipse.tools.webtier.javawebapp.FindDelta;
import oracle.eclipse.tools.application.common.services.javatypes.JDTDataTypeIntrospector;
import oracle.eclipse.tools.webtier.javawebapp.JavaDeltaVisitor;
import oracle.eclipse.tools.application.common.services.techextservices.IDataTypeIntrospector;
import oracle.eclipse.tools.application.common.services.variables.DataType;
import oracle.eclipse.tools.application.common.services.variables.VariablesController;
import oracle.eclipse.tools.application.common.services.webapp.javasrc.ParentAndResource;
import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.dependency.model.internal.ITechnologyDiscoveryStore;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;
import oracle.eclipse.tools.common.services.project.app.services.IWebRootResolver;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyExtension;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDescriptor;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtensionIdentifier;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.JavaCore;

/** The JavaWebAppTechnologyExtension is an extension for Java Web Applications.  
 * It is the central place to resolve and/or create resources relevant for Java Web Applications.<br>
 * These resources are rather technical ones.<br>
 * E.g. to resolve resources like variables or resource bundles as well as to create
 * the classloader for the application are responsibilities of the extension.
 */  
public class JavaWebAppTechnologyExtension
                     extends AbstractTechnologyExtension
                  implements IAppClassLoaderProvider, IDatatypeProvider, IAppLocalizer, ITechnologyDiscoveryStore {

  public static final String ID = "javawebapp";
  

  /**
   * Debug option to determine if the debug mode for classloader is enabled.
   * "oracle.eclipse.tools.webtier.javawebapp/debug/classloader"
   */
  private static final boolean DEBUG_CLASSLOADER = Boolean.valueOf(
              Platform.getDebugOption("oracle.eclipse.tools.webtier.javawebapp/debug/classloader"));


  /**
   * Debug option to determine if the debug mode for getClassLoader is enabled.
   * "oracle.eclipse.tools.webtier.javawebapp/debug/classloader/fetch"
   */
  private static final boolean DEBUG_CLASSLOADER_CALL = Boolean.valueOf(
             Platform.getDebugOption( "oracle.eclipse.tools.webtier.javawebapp/debug/classloader/fetch"));


  /**
   * Created in the constructor for this project's Eclipse project; getDataType goes through it,
   * and close disposes it.
   */
  private final JDTDataTypeIntrospector _introspector;
  /**
   * Target of every forwarded IAppLocalizer call; it is disposed only from close, while the public
   * dispose method refuses to do so.
   */
  private final IAppLocalizer           _appLocalizer;
  
  /**
   * Source of the application class loader: get supplies it, invalidate drops it on reset, and
   * dispose releases it on close.
   */
  private final WebAppClassLoaderManager _clManager;

  /**
   * Null after close has unregistered it.
   */
  private IElementChangedListener _elemChangedListener;
  /**
   * Stays null when the preference passed to the constructor is not disabled, and is set back to
   * null after close removes it.
   */
  private IResourceChangeListener _resourceChangeListener;
  
  /**
   * Parent of the WEB-INF folder, found on the first web root request for projects without module
   * nature; stays null if no accessible WEB-INF exists or the project has the nature.
   */
  private IContainer webRoot;

  /**
   * Set after the first lookup so the WEB-INF search runs at most once per instance, even when it
   * finds nothing.
   */
  private boolean webRootInitialized = false;
  

  public JavaWebAppTechnologyExtension(Project          project,
                                       ITechnologyDescriptor techDescriptor) {
    
    super(project, techDescriptor);
    _introspector       = new JDTDataTypeIntrospector(project.getEclipseProject());
    _clManager          = new WebAppClassLoaderManager(project.getEclipseProject());
    _appLocalizer       = new JavaWebAppLocalizerService(project);
    
    // The preference is read only here, so changing it later neither adds nor removes the resource
    // listener for this instance.
    final boolean appXrayDisabled = 
             Activator.getDefault().getPreferences().getProjectPreferences(project.getEclipseProject()).isDisabled();
    addClassPathChangeListeners(appXrayDisabled);
  }

  
  /** Gets the classloader for this application.
   * @return the classloader for this application, or null if it could not be created
   */
  @Override
  public IClassLoader getAppClassLoader() {
    try {
      if ( DEBUG_CLASSLOADER_CALL ) {
        System.out.println("> Call to getClassLoader() in "+getProject().getEclipseProject().getName());
      }

	  // The manager is expected to return a loader or throw CoreException; a null result is
	  // treated as a broken invariant and raises AssertionError instead of being returned.
	  IClassLoader partialLoader = _clManager.get();
      if ( partialLoader == null ) {
    	  throw new AssertionError("Invariant: Class loader must never be null");
      }
      
      return partialLoader;
    } catch (CoreException e) {
      // A CoreException from the manager is logged and turned into null, which is why callers such
      // as hasClass check for null.
      LoggingService.logException(oracle.eclipse.tools.webtier.javawebapp.Activator.getDefault(), e);
      return null;
    }
  }

  


  
  @Override
  public IUpdateEvent reset() {
    if ( DEBUG_CLASSLOADER ) {
      System.out.println(">>> Invalidating classloader in "+getProject().getEclipseProject().getName());
    }
    
    // The event from invalidate is returned to the caller as is; bean introspection caches are
    // flushed after it because they can hold BeanInfo for classes of the loader just dropped.
    IAppClassLoaderProvider.IUpdateEvent event = _clManager.invalidate();
    Introspector.flushCaches();
    return event;
  }
  
  public DataType getDataType(String typeName,Set<String> importDecls    ) {
    // Convenience overload with no annotation information, passed as the raw immutable empty map.
    return getDataType(typeName, importDecls, Collections.EMPTY_MAP);
  }

  public DataType getDataType(String typeName, Set<String> importDecls, Map annotationInfos) {
    return getIntrospector().introspect(typeName, importDecls, annotationInfos);
  }
  
  public final IDataTypeIntrospector getIntrospector() {
    return _introspector;
  }
  
  /**
   * Probes by really loading the class: a missing class or a NoClassDefFoundError while resolving
   * it yields false, a null loader yields false, and the loader is closed in finally on every path
   * once obtained.
   */
  public boolean hasClass(String fullyQualifiedClassName) {
    IClassLoader classLoader = null;
    try {
      classLoader = getAppClassLoader();
      if (classLoader == null) {
        return false;
      }
      classLoader.loadClass(fullyQualifiedClassName);
    } catch (ClassNotFoundException e) {
      return false;
    } catch (NoClassDefFoundError e) {
      return false;
    } finally {
      if (classLoader != null) {
        classLoader.close();
      }
    }
    
    return true;
  }
  
  @Override
  public void close() {
    // The superclass closes first, then owned services; each listener field is nulled after
    // removal so a repeated close skips the removal.
    super.close();
    if ( _appLocalizer != null ) {
      _appLocalizer.dispose();
    }
    if ( _resourceChangeListener != null ) {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(_resourceChangeListener);
      _resourceChangeListener = null;
    }
    if ( _elemChangedListener != null ) {
      JavaCore.removeElementChangedListener(_elemChangedListener);
      _elemChangedListener = null;
    }

    // No null check is needed because the field is final and always assigned in the constructor.
    _introspector.dispose();
    
    if ( _clManager != null )
      _clManager.dispose();
     Introspector.flushCaches();
  }

  // -----------------------------------------------------------------
  // delegate to the app localizer.
  // Add a listener => listener will be notified if the app localizer notifies

  public void addListener(IAppLocalizationChangeListener listener) {
    _appLocalizer.addListener(listener);
  }

  /**
   * Always throws: the localizer's lifetime is tied to close of this extension.
   */
  public void dispose() {
    /*
     * Localizer will be disposed on technology extension disposal
     * internal service clients should never call this method
     */
    throw new UnsupportedOperationException("Clients should never dispose the " +
            "java web app localizer.  The localizer will be disposed on " +
            "technology extension disposal");
  }

  /**
   * This method and the ones below pass calls through to the localizer unchanged.
   */
  public Set<String> getAllBaseNames() {
    return _appLocalizer.getAllBaseNames();
  }

  public Set<String> getAllBaseNames(boolean includeJarFiles) {
    return _appLocalizer.getAllBaseNames(includeJarFiles);
  }

  public Set<ParentAndResource> getAllBaseNamesWithParents(boolean includeJarFiles) {
    return _appLocalizer.getAllBaseNamesWithParents(includeJarFiles);
}

  public Collection<Locale> getAvailableLocales(String baseName) {
    return _appLocalizer.getAvailableLocales(baseName);
  }

  public Collection<IFile> getBundleFiles(String baseName) {
    return _appLocalizer.getBundleFiles(baseName);
  }

  public String getDefaultBaseName() {
    return _appLocalizer.getDefaultBaseName();
  }

  public ITechnologyExtensionIdentifier getOwner() {
    return _appLocalizer.getOwner();
  }

  public void removeListener(IAppLocalizationChangeListener listener) {
    _appLocalizer.removeListener(listener);
  }

  public IBundleResource resolveBundle(String baseName, Locale locale) {
    return _appLocalizer.resolveBundle(baseName, locale);
  }

  public Locale resolveLocale(List<Locale> preferredLocale) {
    return _appLocalizer.resolveLocale(preferredLocale);
  }


  /**
   * The element listener is registered unconditionally; only the resource listener depends on the
   * flag.
   */
  private void addClassPathChangeListeners(boolean appXrayDisabled) {
    addResourceChangeListener(appXrayDisabled);
    addElementChangedListener();
  }

  
  /**
   * Add a resource change listener.
   */
  private void addResourceChangeListener(boolean appXrayDisabled) {
    /*
     * This listener will only be registered if the AppXray model
     * is disabled. If a .class file changes, the
     * IJavaElementChangedListener will not get a proper
     * IJavaElementDelta, so .class file changes would be
     * missed if we rely solely on the IJavaElementChangedListener.
     */
    if (appXrayDisabled) {
      _resourceChangeListener = new IResourceChangeListener() {
        
        // Per-event flags, cleared at the start of each resourceChanged call; the visitor sets
        // doReset on a relevant change and skipDelta when a file of another project is seen.
        private boolean doReset = false;
        private boolean skipDelta = false;
        
        public void resourceChanged(IResourceChangeEvent event) {
          try {
            doReset = false;
            skipDelta = false;
            // PRE_CLOSE and PRE_DELETE events carry no delta, so only events with a delta, such as
            // POST_CHANGE and PRE_BUILD, can lead to a reset.
            if (event.getDelta() != null) {
              event.getDelta().accept(getVisitor());
            }
            // The reset happens at most once per event, however many matching files the visitor
            // saw.
            if (doReset) {
              if ( DEBUG_CLASSLOADER ) {
                System.out.println(">> TechExt ResourceChange Event <<");
              }
              reset();
            }
          } catch (CoreException e) {
            LoggingService.logException(
                oracle.eclipse.tools.webtier.javawebapp.Activator.getDefault(), e, "Error during resourceChangeEvent");
          }
        }
        
        private IResourceDeltaVisitor getVisitor() {
          return new IResourceDeltaVisitor() {
            private String CLASS_FILE_EXT    = "class";
            private String PROPERTY_FILE_EXT = "properties";
            
            public boolean visit(IResourceDelta delta) throws CoreException {
              IResource iResource = delta.getResource();
              
              /*
               * Reset classloader if associated WebProject was opened
               */
              IProject project = null;
              // A project delta with the OPEN flag covers both opening and closing; isAccessible
              // restricts the reset to this project being open afterwards.
              if ( iResource.getType()       == IResource.PROJECT &&
                   (delta.getFlags() & IResourceDelta.OPEN) != 0
                 ) {
                
                project = (IProject) iResource;
                if ( project.isAccessible() &&
                     project == 
                         JavaWebAppTechnologyExtension.this.
                             getProject().
                             getEclipseProject() 
                   ) {

                  if ( DEBUG_CLASSLOADER ) {
                    System.out.println("+++ "+getProject().getEclipseProject().getName()+" has opened");
                  }
                  doReset = true;
                  return true;
                }
              }
              else if (iResource instanceof IFile) {
                String fileType = null;
                project = iResource.getProject();
                // A file of another project sets skipDelta and prunes that branch.
                if ( project != getProject().getEclipseProject().getProject() ) {
                  skipDelta = true;
                  return false;
                }
                /*
                 * Do not reset if the delta only carries the LOCAL_CHANGED flag
                 */
                if (delta.getFlags() == IResourceDelta.LOCAL_CHANGED) {
                  return false;
                }
                IFile file = (IFile)iResource;
                
                if(isClassFile(file)) {
                  fileType = CLASS_FILE_EXT;
                }
                else if (isPropertyFile(file)) {
                  fileType = PROPERTY_FILE_EXT;
                }
                else if (isJSPFile(file)) {
                  return false;
                }
                
                // Files that are neither class nor properties files never trigger a reset.
                if ( fileType == null ) {
                  return false;
                }
                
                // Adding, removing or changing a class or properties file resets the class loader;
                // other delta kinds are ignored.
                switch (delta.getKind()) {
                case
                  IResourceDelta.ADDED :
                    case
                      IResourceDelta.REMOVED :
                        case IResourceDelta.CHANGED :
                    if ( DEBUG_CLASSLOADER ) {
                      System.out.println(fileType+" file changed in "+getProject().getEclipseProject().getName());
                    }
                    doReset = true;
                    return true;
                default:
                    return false;
                }
              }
              
              /*
               * Return early (i.e., prune the file visiting process) if we already reset or if this delta does not relate to this project
               * Note: This assumption is based on only ever getting a resource delta for a single project during one delta visiting process
               */
              if (doReset || skipDelta) {
                // A pending reset or a foreign-project file stops the explicit walk over children
                // below.
                return true;
              }
              
              /*
               * Continue visiting if/until we get to a file resource type
               */
              for (IResourceDelta subDelta : delta.getAffectedChildren()) {
                subDelta.accept(this);
              }
              
              return true;
            }
            
            private boolean isClassFile(IFile file) {
              // getFileExtension is null for names without a dot; the comparison is
              // case-sensitive, so a file ending in ".CLASS" does not match.
              return (file.getFileExtension() != null) ? file.getFileExtension().equals(CLASS_FILE_EXT) : false;
            }
            
            private boolean isPropertyFile(IFile file) {
              return (file.getFileExtension() != null) ? file.getFileExtension().equals(PROPERTY_FILE_EXT) : false;
            }
            
            private boolean isJSPFile(IFile file) {
              return (file.getName().startsWith(getJSPPrefix()));
            }
            
            // For a project named "web" the prefix is "__2F_web_".
            private String getJSPPrefix() {
              StringBuilder buf = new StringBuilder("__2F_");
              buf.append(JavaWebAppTechnologyExtension.this.getProject().getEclipseProject().getName()).append("_");
              return buf.toString();
            }
          };
        }
      };
      // Listens for POST_CHANGE, PRE_CLOSE, PRE_DELETE and PRE_BUILD events; each one runs
      // resourceChanged with fresh flags.
      ResourcesPlugin.getWorkspace().addResourceChangeListener(_resourceChangeListener, 
          IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE
              | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_BUILD);
    }
  }
  
  private void addElementChangedListener() {
    _elemChangedListener = new IElementChangedListener() {
      public void elementChanged(ElementChangedEvent event) {
        IJavaElementDelta delta = event.getDelta();

        FindDelta d = new FindDelta() {

          @Override
          protected boolean matches(IJavaElementDelta delta) {
          
            // Matches only POST_CHANGE events on CHANGED deltas whose flags include
            // F_CLASSPATH_CHANGED and that carry resource deltas; the project of the first
            // resource delta decides ownership.
            if ( (event.getType()==ElementChangedEvent.POST_CHANGE) &&   // only care about Post change events!!!!!
                 (delta.getKind() == IJavaElementDelta.CHANGED)     &&
                 (((delta.getFlags() & IJavaElementDelta.F_CLASSPATH_CHANGED) != 0)) &&
                 (delta.getResourceDeltas() != null && delta.getResourceDeltas().length > 0 ) ) {  // check if . classpath changed
              /*
               * Only react when the classpath change belongs to this project
               */
              IProject resProject = getCurrentProject(delta.getResourceDeltas()[0]);
              // Projects are compared by reference, so a classpath change in any other project is
              // ignored.
              if (resProject == 
                JavaWebAppTechnologyExtension.this.
                  getProject().
                    getEclipseProject() 
                 ) {
                if ( DEBUG_CLASSLOADER ) {
                  System.out.println("classpath changed in "+JavaWebAppTechnologyExtension.this.getProject().getEclipseProject().getName());
                }
                return true;
              }
            }
            
            return false;
          }
          
          private IProject getCurrentProject(IResourceDelta res) {
            return res.getResource().getProject();
          }
        
        };
        
        // The delta tree is walked in preorder and a reset follows when at least one matching
        // delta was gathered, so several matches still reset only once.
        d.accept(delta, JavaDeltaVisitor.VisitOrder.PREORDER);
        if  (d.getDeltas().size() > 0 ){
            reset();
        }
        }
      };
      
      JavaCore.addElementChangedListener(_elemChangedListener);
  }
  
  @Override
  public <T extends IAppService> T getAppService(Class<T> serviceType) {
    if (serviceType == ITechnologyDiscoveryStore.class){
      // The extension itself serves as the discovery store through its load and store methods.
      return (T) this;
    }
    else if (serviceType == IWebRootResolver.class){
      IProject eclipseProject = getProject().getEclipseProject();
      // Projects with module nature skip the search, so their resolver gets a null web root.
      if (!webRootInitialized && !JavaWebAppRootResolver.hasModuleNature(eclipseProject)){  
        IFolder findWebInfFolder = JavaWebAppRootResolver.findWebInfFolder(eclipseProject);
        if (findWebInfFolder != null && findWebInfFolder.isAccessible()){
          // The web root is the folder holding WEB-INF; for WebContent/WEB-INF it is WebContent.
          webRoot = findWebInfFolder.getParent();
        }
        webRootInitialized = true;
      }
     
      // A new resolver is built on each request, reusing the cached web root.
      return (T) new JavaWebAppRootResolver(eclipseProject, webRoot);
    }
    else {
      return super.getAppService(serviceType);
    }
  }
  
  public IStatus load(int saveNumber){
    // Variables for this project are loaded through the shared controller using the given save
    // number.
    return VariablesController.getInstance().load(getProject().getEclipseProject(), saveNumber);
  }
  
  public IStatus store(int saveNumber, int prevSaveNumber){
    // Both save numbers are passed through to the shared controller for this project's variables.
    return VariablesController.getInstance().store(getProject().getEclipseProject(), saveNumber, prevSaveNumber);
  }
}
