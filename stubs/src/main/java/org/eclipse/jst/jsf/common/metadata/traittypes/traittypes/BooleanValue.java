// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.traittypes.traittypes;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** A trait value that is true or false. */
public class BooleanValue extends DynamicEObjectImpl
{
  public BooleanValue()
  {
    super(TraitTypesPackage.eINSTANCE.booleanValue);
  }

  public boolean isTrue()
  {
    return (Boolean) eGet(TraitTypesPackage.eINSTANCE.booleanValueTrue);
  }

  public void setTrue(boolean value)
  {
    eSet(TraitTypesPackage.eINSTANCE.booleanValueTrue, value);
  }
}
