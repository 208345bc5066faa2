// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.internal.view.model;

import java.util.Collection;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.Namespace;

/** The tag libraries known for some project and page type. */
public interface ITagRegistry
{
  Collection<? extends Namespace> getAllTagLibraries();
}
