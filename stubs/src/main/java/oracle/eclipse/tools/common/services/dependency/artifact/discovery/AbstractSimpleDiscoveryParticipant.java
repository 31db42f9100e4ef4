// Stand-in for the absent web-tools framework plug-in: base class of discovery participants.
package oracle.eclipse.tools.common.services.dependency.artifact.discovery;

/**
 * Base class of discovery participants; subclasses implement startDiscovery.
 */
public abstract class AbstractSimpleDiscoveryParticipant implements IDiscoveryParticipant
{
    protected AbstractSimpleDiscoveryParticipant()
    {
    }
}
