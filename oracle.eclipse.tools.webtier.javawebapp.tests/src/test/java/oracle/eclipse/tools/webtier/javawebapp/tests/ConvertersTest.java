/*
 * Checks the two converters between localization keys and bundle/key pairs. A pair converts to its
 * key exactly as stored, and a key string converts to a pair whose key is trimmed and whose bundle
 * is the one set in the page document's context of the EMF object passed in. The second test
 * builds its project through DocumentLocalizationTest and relies on that class's cleanup after
 * each test.
 */
package oracle.eclipse.tools.webtier.javawebapp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import oracle.eclipse.tools.application.common.services.documentservices.IDocumentLocalizationContext;
import oracle.eclipse.tools.application.common.services.resource.ResourceBundleKeyPair;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.webtier.javawebapp.document.AbstractJavaAppDocumentLocalizationContext;
import oracle.eclipse.tools.webtier.javawebapp.resource.ResourceBundleKeyPairToStringLocalizationContextConverter;
import oracle.eclipse.tools.webtier.javawebapp.resource.StringLocalizationContextToResourceBundleKeyPairConverter;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.junit.After;
import org.junit.Test;

/**
 * The converters between localization keys and bundle/key pairs.
 */
public class ConvertersTest
{
    @Test
    public void pairGivesItsKeyAsStored()
    {
        // The surrounding spaces are kept in this direction, while the opposite converter trims
        // them; the pair's bundle may be null.
        assertEquals( " greeting ", new ResourceBundleKeyPairToStringLocalizationContextConverter()
                .convert( new ResourceBundleKeyPair( null, " greeting " ) ) );
    }

    @After
    public void deleteProjects() throws Exception
    {
        // This reuses the deletion of every project whose name starts with doc, which includes
        // docConvert.
        new DocumentLocalizationTest().deleteProjects();
    }

    @Test
    public void keyGivesAPairWithTheBundleInEffectForTheEmfObject() throws Exception
    {
        IFile page = DocumentLocalizationTest.webProject( "docConvert" ).getFile( DocumentLocalizationTest.WEB );
        AbstractJavaAppDocumentLocalizationContext ctx = (AbstractJavaAppDocumentLocalizationContext) page
                .getAdapter( IDocument.class ).getAdapter( IDocumentLocalizationContext.class );
        // The test context reports the bundle store's override value as the bundle in effect, so
        // this value becomes the pair's bundle.
        ctx.getBundleRangeStore().setOverrideValue( "com.acme.messages" );
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        EAttribute label = EcoreFactory.eINSTANCE.createEAttribute();
        label.setName( "label" );
        label.setEType( EcorePackage.Literals.ESTRING );
        eClass.getEStructuralFeatures().add( label );
        EObject eObject = new DynamicEObjectImpl( eClass );
        // Putting the object in a resource whose URI is the page's platform resource path ties it
        // to the page and its context.
        new ResourceImpl( URI.createPlatformResourceURI( page.getFullPath().toString(), true ) ).getContents().add( eObject );

        StringLocalizationContextToResourceBundleKeyPairConverter converter =
                new StringLocalizationContextToResourceBundleKeyPairConverter( eObject, label );
        // " greeting " comes back with key "greeting", trimmed, and bundle com.acme.messages taken
        // from the override set above.
        ResourceBundleKeyPair pair = (ResourceBundleKeyPair) converter.convert( " greeting " );
        assertEquals( "greeting", pair.getKey() );
        assertEquals( "com.acme.messages", pair.getBundle().getBaseName() );
        // A value that is not a String, here an Integer, converts to null.
        assertNull( converter.convert( Integer.valueOf( 1 ) ) );
    }
}
