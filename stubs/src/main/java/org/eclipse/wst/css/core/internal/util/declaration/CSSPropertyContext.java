// Stand-in for the Eclipse CSS tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.css.core.internal.util.declaration;

public class CSSPropertyContext
{
}
