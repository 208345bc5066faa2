// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

/** A property of a Java bean: readable, writable, and the bean type that owns it. */
public interface IBeanPropertySymbol extends IPropertySymbol
{
  boolean isReadable();

  void setReadable(boolean readable);

  boolean isWritable();

  void setWritable(boolean writable);

  IJavaTypeDescriptor2 getOwner();

  void setOwner(IJavaTypeDescriptor2 owner);
}
