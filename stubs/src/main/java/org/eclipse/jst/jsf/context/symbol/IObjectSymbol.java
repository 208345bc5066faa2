// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

/** A symbol that stands for an object of some type. */
public interface IObjectSymbol extends ISymbol
{
  ITypeDescriptor getTypeDescriptor();

  void setTypeDescriptor(ITypeDescriptor typeDescriptor);
}
