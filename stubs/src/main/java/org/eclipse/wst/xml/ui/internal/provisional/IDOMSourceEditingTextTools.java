// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.ui.internal.provisional;

import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;
import org.w3c.dom.Document;

/** The text tools of an XML source editor, with its DOM. */
public interface IDOMSourceEditingTextTools extends ISourceEditingTextTools
{
  Document getDOMDocument();
}
