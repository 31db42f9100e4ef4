// Stand-in for the absent web-tools framework plug-in: describes a registered technology.
package oracle.eclipse.tools.common.services.project.technology;

/**
 * Describes a registered technology version.
 */
public interface ITechnologyDescriptor extends ITechnologyExtensionIdentifier
{
    /**
     * @return the id of the project facet that marks the technology (at the same version), or null
     */
    String getFacetId();
}
