/*
 * Rewrites field types in a data class model when a referenced data class gets a new reference,
 * inside the base class's load, update and save cycle. Each field whose type equals the old
 * reference, or holds it as a generic argument in angle brackets, gets the new reference.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.Change;

public class UpdateDataclassFieldTypeChange extends UpdateReferenceInRdmChange<IDataClass>
{
  public UpdateDataclassFieldTypeChange(IFile dataClassFile, String oldDataClassRef, String newDataClassReference)
  {
    // The display name leaves out the first segment of the project-relative path.
    this("Update field type(s) in '"+dataClassFile.getProjectRelativePath().removeFirstSegments(1)+"'", 
            dataClassFile, oldDataClassRef, newDataClassReference);
  }

  protected UpdateDataclassFieldTypeChange(String name, IFile rdmFile,
          String oldDataClassRef, String newDataClassReference)
  {
    super(name, rdmFile, oldDataClassRef, newDataClassReference);
  }

  @Override
  protected Change createUndo()
  {
    // The undo swaps the two references, so performing it changes the types back.
    return new UpdateDataclassFieldTypeChange((IFile)getModifiedResource(), getNewReference(), getOldReference());
  }

  @Override
  protected boolean updateReferences(IDataClass rdm) 
  {
    boolean dirty = false;
    for (IDataClassField field : rdm.getFields())
    {
      String fieldType = field.getType();
      // With old 'a.Foo' and new 'b.Bar', type 'a.Foo' becomes 'b.Bar' and 'List<a.Foo>' becomes
      // 'List<b.Bar>'. Type 'a.FooBar' stays as it is because neither check matches.
      if(fieldType.equals(getOldReference())) 
      {
        field.setType(getNewReference());
        dirty=true;
      }
      else 
      {
        if(fieldType.contains("<"+getOldReference()+">"))
        {
          field.setType(fieldType.replace("<"+getOldReference()+">", "<"+getNewReference()+">"));
          dirty=true;
        }
      }
    }
    // Returns true only if some field changed; this tells the base class whether to save.
    return dirty;
  }
}
