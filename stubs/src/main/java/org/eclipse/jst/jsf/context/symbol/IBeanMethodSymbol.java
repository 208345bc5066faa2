// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

/** A method of a Java bean, and the bean type that owns it. */
public interface IBeanMethodSymbol extends IMethodSymbol
{
  IJavaTypeDescriptor2 getOwner();

  void setOwner(IJavaTypeDescriptor2 owner);
}
