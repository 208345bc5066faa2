// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.document;

public class TextImpl
{
}
