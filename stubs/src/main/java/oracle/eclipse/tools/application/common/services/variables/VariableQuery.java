// Stand-in for the absent web-tools framework plug-in: queries over variables.
package oracle.eclipse.tools.application.common.services.variables;

/**
 * Queries over variables.
 */
public class VariableQuery
{
    /**
     * Matches variables by name.
     */
    public static class NameMatcher
    {
        private final String name;

        public NameMatcher(String name)
        {
            this.name = name;
        }

        public boolean matches(Variable variable)
        {
            return variable != null && name != null && name.equals(variable.getName());
        }
    }
}
