/*
 * Reference for a plain data class, keyed by the class name under DATA_CLASS in the project's
 * reference manager. The create method returns the registered instance when one exists and
 * otherwise registers a new one.
 */
package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.AbstractDataClassReference;
import ch.veltavan.ivy.reference.base.internal.AbstractReference;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import java.util.List;

public class DataClassReference extends AbstractDataClassReference
{


  private DataClassReference(ProjectReference projectReference, IDataClass dataClass)
  {
    super(projectReference, dataClass);
  }

  public static DataClassReference create(ProjectReference projectReference, IDataClass dataClass)
  {
    // Only the name is used as the id, so a second create for the same name in the same project
    // gets the first reference back.
    String id = dataClass.getName();
    DataClassReference reference = (DataClassReference) projectReference.getProjectReferenceManager()
      .getReference(ReferenceKind.DATA_CLASS, id);

    if (reference == null)
    {
      reference = new DataClassReference(projectReference, dataClass);
      projectReference.getProjectReferenceManager().addReference(reference);
    }
    return reference;
  }

  @Override
  public ReferenceKind getKind()
  {
    return ReferenceKind.DATA_CLASS;
  }

  @Override
  protected void addInverseReferences(List<AbstractReference> inverseReferencesList) throws ReferenceException
  {
    // The owning project comes first in the inverse list, followed by whatever the shared data
    // class base adds.
    inverseReferencesList.add(getProjectReference());
    super.addInverseReferences(inverseReferencesList);
  }

}
