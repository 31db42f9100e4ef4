// Stand-in for the absent web-tools framework plug-in: iterates the variable uses of a file.
package oracle.eclipse.tools.application.common.services.variables;

import java.util.Iterator;

/**
 * Iterates the variable uses of a file.
 */
public class VariableReferenceIterator implements Iterator<ValueReference>
{
    private final Iterator<ValueReference> references;

    public VariableReferenceIterator(Iterator<ValueReference> references)
    {
        this.references = references;
    }

    @Override
    public boolean hasNext()
    {
        return references.hasNext();
    }

    @Override
    public ValueReference next()
    {
        return references.next();
    }
}
