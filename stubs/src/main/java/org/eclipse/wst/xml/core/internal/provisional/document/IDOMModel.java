// Stand-in for the Eclipse XML tooling core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

/** A structured model whose content is a DOM. */
public interface IDOMModel extends IStructuredModel
{
  IDOMDocument getDocument();
}
