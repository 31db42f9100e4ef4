/*
 * Tests the javawebapp side of page variables. Bundle variables and their value references are put
 * into the VariablesController, and the host then folds them into one dependency-model reference
 * per bundle, which must survive Java serialization and must notice when the bundle file is
 * deleted. Other tests resolve simple type names through the extension against imports and
 * java.lang, store and reload the variables through numbered saves, and check which variables the
 * bundle-name matcher accepts. Every project is a faceted jst.web 3.0 project built through
 * TestProjects, and each change is followed by waitForHost before the model is read.
 */
package oracle.eclipse.tools.webtier.javawebapp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.variables.DataType;
import oracle.eclipse.tools.application.common.services.variables.JavaResourceBundleDataType;
import oracle.eclipse.tools.application.common.services.variables.ResolutionTime;
import oracle.eclipse.tools.application.common.services.variables.ValueReference;
import oracle.eclipse.tools.application.common.services.variables.Variable;
import oracle.eclipse.tools.application.common.services.variables.VariablesController;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactReferenceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.Range;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.webtier.javawebapp.app.JavaWebAppTechnologyExtension;
import oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection.JavaResourceBundleReference;
import oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection.JavaResourceBundleReferenceLocation;
import oracle.eclipse.tools.webtier.javawebapp.resource.NameMatcherForResourceBundleVar;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

/**
 * Bundle references collected from the variables of a page, data types through the project's JDT
 * model, the extension's store/load of the variables, and the bundle-variable query.
 */
public class VariablesTest
{
    /**
     * Puts the facets file and its jst.web 3.0 content first, so every project here is a faceted
     * web app. The files argument uses the same path/content pairs as TestProjects.create, so its
     * length must be even. For example, two pairs give an array of six.
     */
    static IProject webApp(final String name, final String... files) throws Exception
    {
        final String[] all = new String[files.length + 2];
        all[0] = TestProjects.FACETS;
        all[1] = TestProjects.webFacet("3.0"); //$NON-NLS-1$
        System.arraycopy(files, 0, all, 2, files.length);
        return TestProjects.create(name, TestProjects.JRE, all);
    }

    /**
     * Marks the span from start to end on the file with a text marker and declares a runtime
     * variable named msg whose type is the bundle with this base name in the file's project. For
     * example, a span from 10 to 25 later shows up as a location with start 10 and length 15.
     */
    static Variable bundleVariable(final IFile file, final String baseName, final int start, final int end) throws Exception
    {
        final IMarker marker = file.createMarker(IMarker.TEXT);
        marker.setAttribute(IMarker.CHAR_START, start);
        marker.setAttribute(IMarker.CHAR_END, end);
        return new Variable("msg", new JavaResourceBundleDataType(file.getProject(), baseName), ResolutionTime.RUNTIME, marker); //$NON-NLS-1$
    }

    @Test
    public void collectedBundleReferencesFollowTheBundleAndSurviveSerialization() throws Exception
    {
        // The properties file under src is the bundle that com.acme.messages names, so the
        // reference built from it starts out not missing.
        final IProject project = webApp("bundles", "src/com/acme/messages.properties", "a=A\nb=B", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "WebContent/page.jsp", "<html/>"); //$NON-NLS-1$ //$NON-NLS-2$
        final IFile page = project.getFile("WebContent/page.jsp"); //$NON-NLS-1$
        final Variable msg = bundleVariable(page, "com.acme.messages", 10, 25); //$NON-NLS-1$
        // The String variable has no marker, and its value reference at 50 must not appear among
        // the bundle reference's locations.
        final Variable other = new Variable("other", new DataType("java.lang.String"), ResolutionTime.RUNTIME, null); //$NON-NLS-1$ //$NON-NLS-2$
        VariablesController.getInstance().put(page, List.of(msg, other), List.of(new ValueReference(msg, new Range(30, 5), "a"), //$NON-NLS-1$
                new ValueReference(msg, new Range(40, 5), "b"), new ValueReference(other, new Range(50, 5), "c"))); //$NON-NLS-1$ //$NON-NLS-2$
        // Rewriting the page is a resource change that makes the host collect the page's
        // references again, and waiting lets that finish before the dependency model is read.
        TestProjects.write(project, "WebContent/page.jsp", "<html></html>"); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.waitForHost();

        final List<IArtifactReference> references = new ArrayList<IArtifactReference>(
                DependencyModelManager.getInstance().getModel().ensureResourceArtifact(page).getReferences());
        // Both value references to msg and its declaration fold into a single bundle reference,
        // and the String variable adds none.
        assertEquals(1, references.size());
        final JavaResourceBundleReference reference = (JavaResourceBundleReference) references.get(0);
        // Each value reference keeps its range and key, while the declaration contributes the
        // marker span 10 to 25 as start 10, length 15, with an empty key.
        assertEquals(Set.of(location(page, 30, 5, "a"), location(page, 40, 5, "b"), location(page, 10, 15, "")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                reference.getLocations());
        assertFalse(reference.isMissing());

        // A round trip through Java serialization must give an equal reference that keeps the same
        // set of locations.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(reference);
        }
        final Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(reference, copy);
        assertEquals(reference.getLocations(), ((JavaResourceBundleReference) copy).getLocations());

        // The reference object was taken before the deletion, yet it reports missing once the host
        // is idle again.
        project.getFile("src/com/acme/messages.properties").delete(true, null); //$NON-NLS-1$
        TestProjects.waitForHost();
        assertTrue(reference.isMissing());
    }

    /**
     * Builds the location the collector is expected to produce: the file's range wrapped with the
     * flag true and the type BUNDLE, plus the key.
     */
    static JavaResourceBundleReferenceLocation location(final IFile file, final int start, final int length, final String key)
    {
        return new JavaResourceBundleReferenceLocation(new ArtifactReferenceLocation(new ResourceLocation(file,
                new Range(start, length)), true, "BUNDLE"), key); //$NON-NLS-1$
    }

    @Test
    public void dataTypesResolveThroughImportsAndJavaLang() throws Exception
    {
        // The source folder declares two classes, one of them named List, so that single-type
        // imports can be checked against on-demand imports.
        final JavaWebAppTechnologyExtension extension = (JavaWebAppTechnologyExtension) TestProjects.webApp(webApp("types", //$NON-NLS-1$
                "src/com/acme/Bean.java", "package com.acme; public class Bean {}", //$NON-NLS-1$ //$NON-NLS-2$
                "src/com/acme/List.java", "package com.acme; public class List {}")); //$NON-NLS-1$ //$NON-NLS-2$
        // Bean is resolved first through an on-demand import and then through a single-type
        // import.
        assertEquals("com.acme.Bean", extension.getDataType("Bean", Set.of("com.acme.*")).getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals("com.acme.Bean", extension.getDataType("Bean", Set.of("com.acme.Bean")).getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // With no imports at all, String is still found, in java.lang.
        assertEquals("java.lang.String", extension.getDataType("String", Set.of()).getName()); //$NON-NLS-1$ //$NON-NLS-2$
        // The single-type import com.acme.List wins over java.util.*, although both could supply a
        // class named List.
        assertEquals("com.acme.List", extension.getDataType("List", Set.of("java.util.*", "com.acme.List")).getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // An unknown name does not fail: it comes back marked unresolved and keeps the simple name
        // it was asked for.
        final DataType nope = extension.getDataType("Nope", Set.of("com.acme.*")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(nope.isUnresolved());
        assertEquals("Nope", nope.getName()); //$NON-NLS-1$
    }

    @Test
    public void storeThenLoadRestoresTheVariablesAndDropsThePreviousSave() throws Exception
    {
        final IProject project = webApp("stored", "WebContent/page.jsp", "<html/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final JavaWebAppTechnologyExtension extension = (JavaWebAppTechnologyExtension) TestProjects.webApp(project);
        final IFile page = project.getFile("WebContent/page.jsp"); //$NON-NLS-1$
        final Variable msg = bundleVariable(page, "com.acme.messages", 10, 25); //$NON-NLS-1$
        final VariablesController variables = VariablesController.getInstance();
        variables.put(page, List.of(msg), List.of(new ValueReference(msg, new Range(30, 5), "a"))); //$NON-NLS-1$
        // Saves are numbered: the first is stored as 1, then 2 is stored and given 1 as its
        // predecessor.
        assertTrue(extension.store(1, 0).isOK());
        assertTrue(extension.store(2, 1).isOK());
        // Clearing the page's variables means that whatever the later load finds must have come
        // from save 2.
        variables.put(page, List.of(), List.of());

        assertTrue(extension.load(2).isOK());
        final Variable loaded = variables.iterator(page, false).next();
        assertEquals(msg.getType(), loaded.getType());
        assertEquals(ResolutionTime.RUNTIME, loaded.getResolutionType());
        assertEquals(msg.getMarker(), loaded.getMarker());
        final ValueReference reference = variables.referenceIterator(page, false).next();
        // The loaded value reference points to the same loaded variable object, not to a separate
        // copy.
        assertSame(loaded, reference.getVariable());
        assertEquals(new Range(30, 5), reference.getLocation());
        // By the time load(2) returns, the file of save 1 is gone.
        assertFalse(SerializationUtil.getSerializedFile(project, "1.variables.sjo", false).exists()); //$NON-NLS-1$
    }

    @Test
    public void bundleVariableMatcherWantsNameTypeAndResolutionTime()
    {
        final JavaResourceBundleDataType bundle = new JavaResourceBundleDataType(
                ResourcesPlugin.getWorkspace().getRoot().getProject("any"), "com.acme.messages"); //$NON-NLS-1$ //$NON-NLS-2$
        // The matcher wants the name msg and accepts only the RUNTIME resolution time.
        final NameMatcherForResourceBundleVar matcher = new NameMatcherForResourceBundleVar("msg", EnumSet.of(ResolutionTime.RUNTIME)); //$NON-NLS-1$
        assertTrue(matcher.matches(new Variable("msg", bundle, ResolutionTime.RUNTIME, null))); //$NON-NLS-1$
        // The name and time are right, but a String type is rejected because the type is not a
        // bundle.
        assertFalse(matcher.matches(new Variable("msg", new DataType("java.lang.String"), ResolutionTime.RUNTIME, null))); //$NON-NLS-1$ //$NON-NLS-2$
        // The name and bundle type are right, but DESIGNTIME falls outside the accepted set.
        assertFalse(matcher.matches(new Variable("msg", bundle, ResolutionTime.DESIGNTIME, null))); //$NON-NLS-1$
    }
}
