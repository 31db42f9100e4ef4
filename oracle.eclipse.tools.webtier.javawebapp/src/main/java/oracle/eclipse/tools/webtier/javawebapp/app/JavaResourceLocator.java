package oracle.eclipse.tools.webtier.javawebapp.app;

import oracle.eclipse.tools.application.common.services.variables.Locator;

/**
 * A locator for a text range in Java-related resources.
 */
public interface JavaResourceLocator extends Locator
{
    /**
     * Prefix shared by the keys below; for example, OFFSET_ATTR is "javaResource.offset".
     */
    String JAVA_RESOURCE_LOCATOR_NAME = "javaResource";
    
    public static final String RESOURCE_NAME = JAVA_RESOURCE_LOCATOR_NAME + ".rsrcName"; //NOT_TRANSLATABLE

    public static final String OFFSET_ATTR = JAVA_RESOURCE_LOCATOR_NAME + ".offset"; //NOT_TRANSLATABLE

    public static final String LENGTH_ATTR = JAVA_RESOURCE_LOCATOR_NAME + ".length"; //NOT_TRANSLATABLE
}
