// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.jst.jsf.common.metadata.internal.util.DynamicModel;

/** The metadata model (an EMF package built at run time): hands out its factory. */
public class MetadataPackage
{
  public static final MetadataPackage eINSTANCE = new MetadataPackage();

  private final DynamicModel model = new DynamicModel("metadata", "md", "http://org.eclipse.jst.jsf.common.metadata/metadata.ecore");
  final EClass entity = model.eClass("Entity", Entity::new);
  final EAttribute entityId = model.attribute(entity, "id", EcorePackage.Literals.ESTRING);
  final EAttribute entityType = model.attribute(entity, "type", EcorePackage.Literals.ESTRING);
  final EReference childEntities = model.containment(entity, "entity", entity, true);
  final EClass trait = model.eClass("Trait", Trait::new);
  final EReference traits = model.containment(entity, "trait", trait, true);
  final EAttribute traitId = model.attribute(trait, "id", EcorePackage.Literals.ESTRING);
  final EReference traitValue = model.containment(trait, "value", EcorePackage.Literals.EOBJECT, false);
  final EClass metadataModel = model.eClass("Model", Model::new, entity);

  public MetadataFactory getMetadataFactory()
  {
    return MetadataFactory.eINSTANCE;
  }
}
