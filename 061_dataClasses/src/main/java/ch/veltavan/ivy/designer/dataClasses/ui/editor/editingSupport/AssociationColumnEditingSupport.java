/*
 * Editing support for an entity field's association column. It passes the field itself to the cell
 * editor rather than a single property, and setValue writes nothing back. A cell is editable when
 * the field already has an association, or when EntityClassUtil finds at least one possible
 * association using the control's type analyser. Unlike the base class, this check does not
 * consult canModify on the control.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.EntityClassEditorControl;
import ch.veltavan.ivy.scripting.dataclass.EntityClassFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public class AssociationColumnEditingSupport extends AbstractEntityClassEditorControlEditingSupport
{
  /**
   * Kept as the typed control so the type analyser can be reached without a cast.
   */
  private EntityClassEditorControl control;


  public AssociationColumnEditingSupport(EntityClassEditorControl control, TableViewerColumn column, CellEditor cellEditor)
  {
    super(control, column, cellEditor);
    this.control = control;
  }
  
  @Override
  protected Object getValue(IEntityClassField field)
  {
    return field;
  }

  @Override
  protected void setValue(IEntityClassField dataClassField, Object value)
  {
    // the value is not written back through this editing support
  }
  
  @SuppressWarnings("null")
  @Override
  public boolean canEdit(Object element)
  {
    IEntityClassField field = (IEntityClassField)element;
    // An existing association keeps the cell editable even when no association would be possible
    // now.
    if (field.getAssociation() != null)
    {
      return true;
    }
    List<EntityClassFieldAssociation> possibleAssociations = EntityClassUtil.getPossibleAssociations(field, control.getTypeAnalyser());
    return !possibleAssociations.isEmpty();
  }
}
