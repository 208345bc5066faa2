// Stand-in for the Eclipse CSS tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.css.core.internal.provisional.document;

import org.w3c.dom.css.CSSStyleDeclaration;

/** The declarations of a style attribute (property: value; ...). */
public interface ICSSStyleDeclaration extends CSSStyleDeclaration
{
}
