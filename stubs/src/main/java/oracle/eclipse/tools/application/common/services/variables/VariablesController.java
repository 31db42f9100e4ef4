// Stand-in for the absent web-tools framework plug-in: the registry of variables and their uses.
package oracle.eclipse.tools.application.common.services.variables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * The workspace-wide registry of variables and variable uses, per file, persisted per project and
 * save number.
 */
public final class VariablesController
{
    private static final VariablesController INSTANCE = new VariablesController();

    private final Map<IFile, List<Variable>> variables = new ConcurrentHashMap<IFile, List<Variable>>();
    private final Map<IFile, List<ValueReference>> references = new ConcurrentHashMap<IFile, List<ValueReference>>();

    private VariablesController()
    {
    }

    public static VariablesController getInstance()
    {
        return INSTANCE;
    }

    /**
     * Restores the variables of the project saved under the save number.
     */
    public IStatus load(IProject project, int saveNumber)
    {
        throw new UnsupportedOperationException("VariablesController.load is not implemented yet");
    }

    /**
     * Saves the variables of the project under the save number; the file of the previous save
     * number is dropped.
     */
    public IStatus store(IProject project, int saveNumber, int prevSaveNumber)
    {
        throw new UnsupportedOperationException("VariablesController.store is not implemented yet");
    }

    /**
     * @return the uses of variables in the file (a snapshot)
     */
    public VariableReferenceIterator referenceIterator(IFile file, boolean b)
    {
        final List<ValueReference> list = references.getOrDefault(file, Collections.<ValueReference> emptyList());
        return new VariableReferenceIterator(new ArrayList<ValueReference>(list).iterator());
    }

    /**
     * @return the variables declared in the file (a snapshot)
     */
    public VariablesIterator iterator(IFile file, boolean b)
    {
        final List<Variable> list = variables.getOrDefault(file, Collections.<Variable> emptyList());
        return new VariablesIterator(new ArrayList<Variable>(list).iterator());
    }
}
