// Stand-in for the absent web-tools framework plug-in: iterates the variables of a file.
package oracle.eclipse.tools.application.common.services.variables;

import java.util.Iterator;

/**
 * Iterates the variables of a file.
 */
public class VariablesIterator implements Iterator<Variable>
{
    private final Iterator<Variable> variables;

    public VariablesIterator(Iterator<Variable> variables)
    {
        this.variables = variables;
    }

    @Override
    public boolean hasNext()
    {
        return variables.hasNext();
    }

    @Override
    public Variable next()
    {
        return variables.next();
    }
}
