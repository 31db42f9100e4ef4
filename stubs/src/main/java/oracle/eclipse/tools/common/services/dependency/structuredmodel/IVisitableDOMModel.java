// Stand-in for the absent web-tools framework plug-in: an XML model that a visitor can walk.
package oracle.eclipse.tools.common.services.dependency.structuredmodel;

/**
 * An XML model opened for reading that a visitor can walk.
 */
public interface IVisitableDOMModel
{
    void accept(IStructuredXMLModelVisitor visitor);

    /**
     * Releases the model.
     *
     * @throws IllegalStateException if it was already released
     */
    void dispose();
}
