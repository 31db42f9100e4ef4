// Stand-in for the absent web-tools framework plug-in: marker of the services a project offers.
package oracle.eclipse.tools.common.services.project.app.services;

/**
 * Marks a service that a project's technology extensions can give.
 */
public interface IAppService
{
}
