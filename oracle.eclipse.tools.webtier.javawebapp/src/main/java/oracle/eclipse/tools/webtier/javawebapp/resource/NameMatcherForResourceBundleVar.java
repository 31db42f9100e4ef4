package oracle.eclipse.tools.webtier.javawebapp.resource;

import java.util.Collection;

import oracle.eclipse.tools.application.common.services.variables.JavaResourceBundleDataType;
import oracle.eclipse.tools.application.common.services.variables.ResolutionTime;
import oracle.eclipse.tools.application.common.services.variables.Variable;
import oracle.eclipse.tools.application.common.services.variables.VariableQuery;

/**
 * Matches resource-bundle variables with specified name and resolution time.
 * 
 */
public class NameMatcherForResourceBundleVar extends VariableQuery.NameMatcher
{

    /**
     * Resolution times accepted by matches; a variable passes only if its resolution type is in
     * this collection.
     */
    private final Collection<ResolutionTime> _rt;

    /**
     * Construct query matcher for resource-bundle variables with specified
     * name and resolution time.
     * 
     * @param name
     *            variable name
     * @param rt
     *            variable resolution time(s)
     */
    public NameMatcherForResourceBundleVar( String name,
                                            Collection<ResolutionTime> rt )
    {
        super( name );
        _rt = rt;
    }


    @Override
    public boolean matches( Variable variable )
    {
        // All three tests must hold. Short-circuiting means the resolution-time check runs only
        // after the name and the resource-bundle type have matched.
        if (super.matches( variable )
                && variable.getType() instanceof JavaResourceBundleDataType
                && _rt.contains( variable.getResolutionType() ))
        {
            return true;
        }
        return false;
    }

}
