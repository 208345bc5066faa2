// Stand-in for the Eclipse XML tooling core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Document;

/** The DOM document of a structured model. */
public interface IDOMDocument extends IDOMNode, Document
{
}
