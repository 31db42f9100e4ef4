/*
 * Makes the web-tier document services factory available under this package, with nothing added.
 */
package oracle.eclipse.tools.webtier.javawebapp.document;

import oracle.eclipse.tools.application.common.services.documentservices.WebtierDocumentServicesFactory;

public class WebXMLDocumentServiceAdapterFactory extends WebtierDocumentServicesFactory {}
