// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.el;

/** A resolver that adds to the symbols of others instead of replacing them. */
public interface IDecorativeResolver
{
}
