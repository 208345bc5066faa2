// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;

/** Base of the text nodes of a structured DOM. */
public abstract class TextImpl implements IDOMText
{
}
