// Stand-in for the absent web-tools framework plug-in: the registry of variables and their uses.
package oracle.eclipse.tools.application.common.services.variables;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * The workspace-wide registry of the variables declared and the variables used in each file,
 * persisted per project and save number.
 */
public final class VariablesController
{
    private static final VariablesController INSTANCE = new VariablesController();

    private final Map<IFile, FileVariables> files = new ConcurrentHashMap<IFile, FileVariables>();

    private VariablesController()
    {
    }

    public static VariablesController getInstance()
    {
        return INSTANCE;
    }

    /**
     * The host's part: records what discovering the file found, replacing what was recorded for it.
     */
    public void put(IFile file, Collection<Variable> variables, Collection<ValueReference> references)
    {
        files.put(file, new FileVariables(new ArrayList<Variable>(variables), new ArrayList<ValueReference>(references)));
    }

    /**
     * Replaces the variables of the project's files with those saved under the save number; with no
     * such save nothing changes.
     */
    @SuppressWarnings("unchecked")
    public IStatus load(IProject project, int saveNumber)
    {
        try (ObjectInputStream in = SerializationUtil.getInputStream(project, fileName(saveNumber)))
        {
            if (in != null)
            {
                final Map<String, FileVariables> saved = (Map<String, FileVariables>) in.readObject();
                files.keySet().removeIf(f -> project.equals(f.getProject()));
                saved.forEach((path, v) -> files.put(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path)), v));
            }
            return Status.OK_STATUS;
        }
        catch (Exception e)
        {
            return new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Cannot load the variables of " + project.getName(), e); //$NON-NLS-1$
        }
    }

    /**
     * Saves the variables of the project's files under the save number and deletes the save of the
     * previous save number.
     */
    public IStatus store(IProject project, int saveNumber, int prevSaveNumber)
    {
        final Map<String, FileVariables> saved = new HashMap<String, FileVariables>();
        files.forEach((f, v) -> {
            if (project.equals(f.getProject()))
            {
                saved.put(f.getFullPath().toString(), v);
            }
        });
        try (ObjectOutputStream out = SerializationUtil.getOutputStream(project, fileName(saveNumber)))
        {
            out.writeObject(saved);
        }
        catch (Exception e)
        {
            return new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Cannot store the variables of " + project.getName(), e); //$NON-NLS-1$
        }
        if (prevSaveNumber != saveNumber)
        {
            SerializationUtil.getSerializedFile(project, fileName(prevSaveNumber), false).delete();
        }
        return Status.OK_STATUS;
    }

    /**
     * @return the uses of variables in the file
     */
    public VariableReferenceIterator referenceIterator(IFile file, boolean b)
    {
        final FileVariables v = files.get(file);
        return new VariableReferenceIterator((v == null ? List.<ValueReference> of() : v.references).iterator());
    }

    /**
     * @return the variables declared in the file
     */
    public VariablesIterator iterator(IFile file, boolean b)
    {
        final FileVariables v = files.get(file);
        return new VariablesIterator((v == null ? List.<Variable> of() : v.variables).iterator());
    }

    private static String fileName(int saveNumber)
    {
        return saveNumber + ".variables.sjo"; //$NON-NLS-1$
    }

    private static final class FileVariables implements Serializable
    {
        private static final long serialVersionUID = 1L;

        final List<Variable> variables;

        final List<ValueReference> references;

        FileVariables(List<Variable> variables, List<ValueReference> references)
        {
            this.variables = variables;
            this.references = references;
        }
    }
}
