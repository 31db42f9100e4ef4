/*
 * Saves and restores the bundle and locale range stores of java app localization contexts in a
 * per-project file. The file name is built from a save number and the extension's id and version.
 * store first deletes the previous save's file, then writes one entry per context followed by an
 * END marker. load reads entries until that marker, replaces the matching document's store
 * contents, and deletes the file it read. Failures are reported as IStatus values instead of
 * exceptions. SerializableData carries each entry and writes its file handle apart from the
 * default fields.
 */
package oracle.eclipse.tools.webtier.javawebapp.document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import oracle.eclipse.tools.application.common.services.documentservices.IDocumentLocalizationContext;
import oracle.eclipse.tools.application.common.services.documentservices.LocalizationRangeStore;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webtier.javawebapp.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class LocalizationSerializer {

    private final IProject project;
    private final ITechnologyExtension ext;

    public LocalizationSerializer(final IProject project, 
            final ITechnologyExtension ext) {
        this.project = project;
        this.ext = ext;
    }

    /**
     * Entries whose file does not adapt to an IDocument, or whose context is not a java app
     * context, are skipped. The file for saveNumber is deleted in the finally block on every
     * outcome, so once loaded it cannot be loaded again.
     */
    public IStatus load(final int saveNumber) {        
                                                
        ObjectInputStream ois = null;
        
        try {           
            final String fileName = getFileName(saveNumber);
            
            ois = SerializationUtil.getInputStream(project, fileName);
            // No stream means no file for this save number. That is reported as a warning, not an
            // error.
            if (ois == null) {
            
                Exception e = null;
                // Only in debug mode does the status carry an exception with the save number,
                // extension version and full path; otherwise the cause is null.
                if (Platform.inDebugMode()) {                    
                    e = new Exception(String.format("Save number %d, ext version %s, full path %s", 
                            saveNumber, ext.getVersion(), SerializationUtil.getSerializedFile(project, 
                                    fileName, false).getAbsolutePath())); 
                }
                
                return new Status(IStatus.WARNING, Activator.PLUGIN_ID, 
                        "Unable to find file [" + fileName + "] on project " + project.getName() ,e);
            }
            
            Object streamObject = null;
            // The END marker is matched by identity. A stream that ends without it raises
            // EOFException, an IOException, which becomes an ERROR status; stores updated from
            // earlier entries keep their new values.
            while ((streamObject = ois.readObject()) != SerializationUtil.MARKER.END) {
                
                // Any other object stops the load with an error. Entries already applied are not
                // rolled back.
                if (!(streamObject instanceof SerializableData)) {                    
                    return new Status(IStatus.ERROR, Activator.PLUGIN_ID, 
                                "Corrupt project file.");                    
                }   
                
                final SerializableData data = (SerializableData)streamObject;
                
                final IDocument doc = data.file.getAdapter( IDocument.class );
                if ( doc != null ) {
                    
                    final IDocumentLocalizationContext ctx = ext.getDocumentService(IDocumentLocalizationContext.class, doc);
                    if (ctx instanceof AbstractJavaAppDocumentLocalizationContext) {

                        final AbstractJavaAppDocumentLocalizationContext absContext =                                 
                        (AbstractJavaAppDocumentLocalizationContext)ctx;

                        // Clearing comes first, so the ranges from the file replace the current
                        // ones instead of mixing with them.
                        absContext.getBundleRangeStore().clear();
                        absContext.getLocaleRangeStore().clear();
                        absContext.getBundleRangeStore().setOverrideValue(data.bundles.getOverrideValue());
                        absContext.getLocaleRangeStore().setOverrideValue(data.locales.getOverrideValue());

                        absContext.getBundleRangeStore().update(data.bundles.getRanges());
                        absContext.getLocaleRangeStore().update(data.locales.getRanges());
                    }                        
                }
            }

        } catch (final FileNotFoundException fnfe) {
            // This catch must come before the IOException catch because FileNotFoundException is a
            // subclass of IOException.
            return new Status(IStatus.WARNING, Activator.PLUGIN_ID, fnfe.getMessage(), fnfe);
        } catch (final IOException e) {
            return new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e);
        } catch (final ClassNotFoundException e) {
            return new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e);
        } catch (final CoreException e) {
            return e.getStatus();
        } finally {            
            try {
                
                if (ois != null) {
                    ois.close();
                }                
                
            } catch (final IOException e) {
                LoggingService.logException(Activator.PLUGIN_ID, e);
            }
            // Runs after success and after every error return alike.
            deleteFile(project, saveNumber);            
        }
        
        return Status.OK_STATUS;
    }
    
    /**
     * Writes one entry per java app context, then the END marker. Contexts of other types are
     * skipped. A context with no document or file stops the write with an error status and
     * removes the partly written file.
     */
    public IStatus store(final List<IDocumentLocalizationContext> contexts, final int saveNumber, 
            final int prevSaveNumber) {
        ObjectOutputStream oos = null;
        
        // The previous file is removed before the new one is opened, so a failed write leaves
        // neither save on disk.
        deleteFile(project, prevSaveNumber);
        
        try {
            
            oos = SerializationUtil.getOutputStream(project, getFileName(saveNumber));            
                    
            for (final IDocumentLocalizationContext context : contexts) {
                
                if (context instanceof AbstractJavaAppDocumentLocalizationContext) {
                    
                    final AbstractJavaAppDocumentLocalizationContext absContext = 
                    (AbstractJavaAppDocumentLocalizationContext)context;
                    
                    final IDocument doc = absContext.getDocument();
                    if (doc == null) {
                        deleteFile(project, saveNumber);
                        return new Status(IStatus.ERROR, Activator.PLUGIN_ID, 
                                "Could not retrieve document from context. Localization data not saved.");
                    }
                    
                    final IFile file = doc.getFile();
                    
                    if (file == null) {
                        deleteFile(project, saveNumber);
                        return new Status(IStatus.ERROR, Activator.PLUGIN_ID, 
                                "Could not retrieve file from document. Localization data not saved.");
                    }
                    
                    final LocalizationRangeStore<String> bundleStore = absContext.getBundleRangeStore();
                    final LocalizationRangeStore<Locale> localeStore = absContext.getLocaleRangeStore();
                                        
                    final SerializableData data = new SerializableData();
                    data.file = file;
                    // The stores themselves go through Java serialization; the file handle is
                    // written separately by SerializableData.writeObject.
                    data.bundles = bundleStore;
                    data.locales = localeStore;
                    
                    oos.writeObject(data);            
                }
            }
            
            // The marker lets load stop cleanly instead of reading past the last entry.
            oos.writeObject(SerializationUtil.MARKER.END);
            oos.flush();
            
        } catch (final FileNotFoundException e) {
            // Each failure path removes the partly written file, so a later load cannot find it.
            deleteFile(project, saveNumber);
            return new Status(IStatus.WARNING, Activator.PLUGIN_ID, e.getMessage(), e);
        } catch (final IOException e) {
            deleteFile(project, saveNumber);
            return new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e);
        } catch (final CoreException e) {
            deleteFile(project, saveNumber);
            return e.getStatus();
        } finally {
            // A failure to close is only logged; the status already chosen is returned unchanged.
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (final IOException e) {
                LoggingService.logException(Activator.PLUGIN_ID, e);
            }            
        }
        
        return Status.OK_STATUS;
    }    

    private void deleteFile(final IProject project, final int saveNumber ) {

        // Save numbers of zero or below never have a file deleted. A RuntimeException from
        // locating the file is logged, not thrown.
        if (saveNumber > 0) {

            final String prevFileName = getFileName(saveNumber);
            File projectSerializationFile;
            try {

                projectSerializationFile = SerializationUtil.getSerializedFile(project, prevFileName, false);
                if (projectSerializationFile != null && projectSerializationFile.exists()) {
                    projectSerializationFile.delete();
                }
            } catch (final RuntimeException re) {
                LoggingService.logException(Activator.PLUGIN_ID, re);
            }
        }
    }

    private String getFileName(final int saveNumber) {
        // For example, save number 3, id "x" and version "1.0" give "3.locale_x_1.0.sjo", so each
        // extension version keeps separate files.
        return saveNumber + ".locale_" + ext.getId() + "_" + ext.getVersion() + ".sjo";         
    }    
    
    /**
     * file is transient, so default serialization skips it. The custom methods write and read it
     * through SerializationUtil after the default fields, in the same order on both sides.
     */
    private static class SerializableData implements Serializable {
        
        private static final long serialVersionUID = 1L;
        
       public transient IFile file;
       public LocalizationRangeStore<String> bundles; 
       public LocalizationRangeStore<Locale> locales;       
        
       private void writeObject(ObjectOutputStream out) throws IOException {
           out.defaultWriteObject();
           SerializationUtil su = SerializationUtil.forOutput(out);          
           su.writeResource(file);
       }                      
       
       /**
        * defaultReadObject must run first to restore the stores, keeping the same order
        * writeObject used.
        */
       private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, IllegalArgumentException {
          in.defaultReadObject();           
          SerializationUtil su = SerializationUtil.forInput(in);         
          file = su.readFile();          
       }       
    }
}
