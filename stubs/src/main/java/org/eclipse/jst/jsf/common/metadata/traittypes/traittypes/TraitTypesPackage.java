// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.traittypes.traittypes;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.jst.jsf.common.metadata.internal.util.DynamicModel;

/** The trait-value model (an EMF package built at run time): hands out its factory. */
public class TraitTypesPackage
{
  public static final TraitTypesPackage eINSTANCE = new TraitTypesPackage();

  private final DynamicModel model = new DynamicModel("traittypes", "mdt", "http://org.eclipse.jst.jsf.common.metadata/metadataTraitTypes.ecore");
  final EClass stringValue = model.eClass("StringValue", StringValue::new);
  final EAttribute stringValueValue = model.attribute(stringValue, "value", EcorePackage.Literals.ESTRING);
  final EClass booleanValue = model.eClass("BooleanValue", BooleanValue::new);
  final EAttribute booleanValueTrue = model.attribute(booleanValue, "true", EcorePackage.Literals.EBOOLEAN);
  final EClass listOfValues = model.eClass("ListOfValues", ListOfValues::new);
  final EReference listOfValuesEntries = model.containment(listOfValues, "item", EcorePackage.Literals.EOBJECT, true);

  public TraitTypesFactory getTraitTypesFactory()
  {
    return TraitTypesFactory.eINSTANCE;
  }
}
