// Stand-in for the Eclipse HTML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.html.core.internal.provisional;

public class HTMLFormatContraints
{
}
