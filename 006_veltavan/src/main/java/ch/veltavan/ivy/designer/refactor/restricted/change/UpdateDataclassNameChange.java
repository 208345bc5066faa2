/*
 * Sets a data class model's name to the new reference. When updateSelfReferences is set, it also
 * rewrites the model's own fields whose types use the old reference, using the parent class's
 * field-type logic.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.Change;

public class UpdateDataclassNameChange extends UpdateDataclassFieldTypeChange
{
  /**
   * Whether fields typed with the old reference are rewritten too; it is passed on so that the
   * undo behaves the same way.
   */
  private final boolean updateSelfReferences;
  public UpdateDataclassNameChange(IFile dataClassFile, String oldReference, String newReference, boolean updateSelfReferences)
  {
    super("Update name "+(updateSelfReferences?"and type references ":"")+
            "in '"+dataClassFile.getProjectRelativePath().removeFirstSegments(1)+"'", 
            dataClassFile, oldReference, newReference);
    this.updateSelfReferences = updateSelfReferences;
  }

  @Override
  protected Change createUndo()
  {
    return new UpdateDataclassNameChange((IFile)getModifiedResource(), getNewReference(), getOldReference(), updateSelfReferences);
  }

  @Override
  protected boolean updateReferences(IDataClass rdm)
  {
    if(updateSelfReferences)
    {
      // The parent's result is not needed, because the name is always set; this method therefore
      // always returns true and the model is always saved.
      super.updateReferences(rdm);
    }
    rdm.setName(getNewReference());
    return true;
  }
}
