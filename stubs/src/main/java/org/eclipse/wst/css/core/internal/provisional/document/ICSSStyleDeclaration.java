// Stand-in for the Eclipse CSS tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.css.core.internal.provisional.document;

public interface ICSSStyleDeclaration
{
}
