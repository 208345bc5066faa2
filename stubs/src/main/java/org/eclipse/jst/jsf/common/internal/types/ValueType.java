// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.types;

import org.eclipse.jdt.core.Signature;

/** The type of a value: its type signature (JDT form) with type arguments, and its supertypes. */
public class ValueType
{
  private final String signature;
  private final String[] typeArguments;
  private final String[] superTypes;
  private final String[] interfaceTypes;

  public ValueType(String signature, String[] typeArguments, String[] superTypes, String[] interfaceTypes)
  {
    this.signature = signature;
    this.typeArguments = typeArguments == null ? new String[0] : typeArguments;
    this.superTypes = superTypes == null ? new String[0] : superTypes;
    this.interfaceTypes = interfaceTypes == null ? new String[0] : interfaceTypes;
  }

  public String getSignature()
  {
    return signature;
  }

  public String[] getTypeArguments()
  {
    return typeArguments;
  }

  /** whether the type is the one of the signature, or one of its supertypes is */
  public boolean isInstanceOf(String typeSignature)
  {
    if (typeSignature == null || signature == null)
    {
      return false;
    }
    String erased = Signature.getTypeErasure(typeSignature);
    if (erased.equals(Signature.getTypeErasure(signature)))
    {
      return true;
    }
    for (String type : superTypes)
    {
      if (erased.equals(Signature.getTypeErasure(type)))
      {
        return true;
      }
    }
    for (String type : interfaceTypes)
    {
      if (erased.equals(Signature.getTypeErasure(type)))
      {
        return true;
      }
    }
    return false;
  }
}
