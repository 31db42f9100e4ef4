// Stand-in for the absent web-tools framework plug-in: the working-copy view of a document localization context.
package oracle.eclipse.tools.application.common.services.documentservices.internal;

import oracle.eclipse.tools.application.common.services.documentservices.IDocumentLocalizationContext;

/**
 * A localization context that queues its change events until they are flushed.
 */
public interface IDocumentLocalizationContextWorkingCopy extends IDocumentLocalizationContext
{
    /**
     * Fires the queued changes to the listeners as one event.
     */
    void flushQueuedEvents();
}
