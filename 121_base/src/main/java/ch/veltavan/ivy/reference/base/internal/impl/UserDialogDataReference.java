/*
 * Gives a data class a reference of kind USER_DIALOG_DATA. create returns the instance the
 * project's reference manager holds for the data class name, or builds and registers a new one.
 * All other behaviour comes from AbstractDataClassReference.
 */
package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.AbstractDataClassReference;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

public class UserDialogDataReference extends AbstractDataClassReference
{
  protected UserDialogDataReference(ProjectReference projectReference, IDataClass dataClass)
  {
    super(projectReference, dataClass);
  }

  public static UserDialogDataReference create(ProjectReference projectReference, IDataClass dataClass)
  {
    // Keyed only by getName, so a second data class with the same name within one manager gets the
    // first one's reference.
    String id = dataClass.getName();
    
    UserDialogDataReference reference =
            (UserDialogDataReference) projectReference.getProjectReferenceManager().getReference(ReferenceKind.USER_DIALOG_DATA, id);
    
    if (reference == null)
    {
      reference = new UserDialogDataReference(projectReference, dataClass);
      projectReference.getProjectReferenceManager().addReference(reference);
    }
    return reference;
  }

  @Override
  public ReferenceKind getKind()
  {
    return ReferenceKind.USER_DIALOG_DATA;
  }
}
