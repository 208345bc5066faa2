// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.properties.attrgroup;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/** A property field that is told which element (and ancestor) it edits. */
public interface IElementContextable
{
  void setElementContext(IDOMNode ancestor, IDOMElement element);
}
