// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.traittypes.traittypes;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** A trait value that is a list of entries (the callers put in XML "any" values). */
public class ListOfValues extends DynamicEObjectImpl
{
  public ListOfValues()
  {
    super(TraitTypesPackage.eINSTANCE.listOfValues);
  }

  @SuppressWarnings("rawtypes")
  public EList getEntries()
  {
    return (EList) eGet(TraitTypesPackage.eINSTANCE.listOfValuesEntries);
  }
}
