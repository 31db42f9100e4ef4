// Stand-in for the absent web-tools framework plug-in: resource bundle helper.
package oracle.eclipse.tools.application.common.services.resource;

import oracle.eclipse.tools.application.common.services.documentservices.IDocumentLocalizationContext;
import oracle.eclipse.tools.common.services.document.IDocument;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Resource bundle helper.
 */
public enum ResourceBundleUtil
{
    INSTANCE;

    /**
     * @return the bundle in effect (at the start) of the document of the workspace file that holds
     *         the object, as its localization context says, or null
     */
    public IResourceBundleExt getBundleExtFromLocalizationContext(EObject eObject, EStructuralFeature feature)
    {
        final Resource resource = eObject == null ? null : eObject.eResource();
        final URI uri = resource == null ? null : resource.getURI();
        if (uri == null || !uri.isPlatformResource())
        {
            return null;
        }
        final IDocument doc = ResourcesPlugin.getWorkspace().getRoot()
                .getFile(new Path(uri.toPlatformString(true))).getAdapter(IDocument.class);
        final IDocumentLocalizationContext ctx = doc == null ? null : doc.getAdapter(IDocumentLocalizationContext.class);
        final String baseName = ctx == null ? null : ctx.getImplicitBundleName(0);
        return baseName == null ? null : () -> baseName;
    }
}
