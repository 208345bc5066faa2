// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

import org.eclipse.jst.jsf.context.symbol.internal.impl.IJavaTypeDescriptor2Impl;

/** Makes symbols and type descriptors. */
public class SymbolFactory
{
  public static final SymbolFactory eINSTANCE = new SymbolFactory();

  public IBeanInstanceSymbol createIBeanInstanceSymbol()
  {
    return new Symbols.BeanInstance();
  }

  public IInstanceSymbol createIInstanceSymbol()
  {
    return new Symbols.Instance();
  }

  public IBeanPropertySymbol createIBeanPropertySymbol()
  {
    return new Symbols.BeanProperty();
  }

  public IBeanMethodSymbol createIBeanMethodSymbol()
  {
    return new Symbols.BeanMethod();
  }

  public IJavaTypeDescriptor2 createIJavaTypeDescriptor2()
  {
    return new IJavaTypeDescriptor2Impl();
  }
}
