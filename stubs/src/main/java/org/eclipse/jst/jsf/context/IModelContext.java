// Stand-in for JSF tools (not in Debian): a context in a model, e.g. a position in a file.
package org.eclipse.jst.jsf.context;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A context in a model, e.g. a position in a file.
 */
public interface IModelContext extends IAdaptable
{
}
