// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.IType;

/** The type of a symbol, given as a type signature (JDT form). */
public interface ITypeDescriptor
{
  String getTypeSignature();

  void setTypeSignatureDelegate(String signature);

  /** the signatures of the interfaces of the type */
  EList<String> getInterfaceTypeSignatures();

  /** the signatures of the super types */
  EList<String> getSuperTypeSignatures();

  /** whether the type is the one of the signature, or a subtype of it */
  boolean instanceOf(String typeSignature);

  /** the properties of the type */
  EList<?> getProperties();

  /** the methods of the type */
  EList<?> getMethods();

  /** the type of the signature as seen from this type (its project), or null */
  IType resolveType(String typeSignature);
}
