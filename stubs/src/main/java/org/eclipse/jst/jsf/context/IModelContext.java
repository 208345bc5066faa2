// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context;

import org.eclipse.core.runtime.IAdaptable;

/** A place in some model that a resolver can answer questions about. */
public interface IModelContext extends IAdaptable
{
}
