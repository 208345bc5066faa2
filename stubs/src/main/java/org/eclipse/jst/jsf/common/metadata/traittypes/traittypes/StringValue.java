// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.traittypes.traittypes;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** A trait value that is a string. */
public class StringValue extends DynamicEObjectImpl
{
  public StringValue()
  {
    super(TraitTypesPackage.eINSTANCE.stringValue);
  }

  public String getValue()
  {
    return (String) eGet(TraitTypesPackage.eINSTANCE.stringValueValue);
  }

  public void setValue(String value)
  {
    eSet(TraitTypesPackage.eINSTANCE.stringValueValue, value);
  }
}
