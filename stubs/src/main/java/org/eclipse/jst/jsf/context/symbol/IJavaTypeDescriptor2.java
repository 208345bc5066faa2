// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.IType;

/** The type of a symbol as a Java type of the workspace, with its bean properties and methods. */
public interface IJavaTypeDescriptor2 extends ITypeDescriptor
{
  IType getType();

  void setType(IType type);

  EList<?> getBeanProperties();

  EList<?> getBeanMethods();
}
