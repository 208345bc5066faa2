/*
 * Reference for an entity class. It works like the plain data class reference but is looked up and
 * registered under ENTITY_CLASS, so an entity class and a plain data class with the same name are
 * stored under different kinds.
 */
package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.AbstractDataClassReference;
import ch.veltavan.ivy.reference.base.internal.AbstractReference;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import java.util.List;

public class EntityClassReference extends AbstractDataClassReference
{

  protected EntityClassReference(ProjectReference _projectReference, IDataClass dataClass)
  {
    super(_projectReference, dataClass);
  }

  public static EntityClassReference create(ProjectReference _projectReference, IDataClass dataClass)
  {
    // The class name alone is the id. The create method reuses the instance registered for it and
    // builds and registers a new one only on a miss.
    String id = dataClass.getName();
    EntityClassReference reference = (EntityClassReference)_projectReference.getProjectReferenceManager()
      .getReference(ReferenceKind.ENTITY_CLASS, id);
    
    if(reference == null)
    {
      reference = new EntityClassReference(_projectReference, dataClass);
      _projectReference.getProjectReferenceManager().addReference(reference);
    }
    return reference;
  }  
  
  @Override
  public ReferenceKind getKind()
  {
    return ReferenceKind.ENTITY_CLASS;
  }

  @Override
  protected void addInverseReferences(List<AbstractReference> inverseReferencesList) throws ReferenceException
  {
    // The project reference is added before the inverse references of the base class.
    inverseReferencesList.add(getProjectReference()); 
    super.addInverseReferences(inverseReferencesList);
  }

}
