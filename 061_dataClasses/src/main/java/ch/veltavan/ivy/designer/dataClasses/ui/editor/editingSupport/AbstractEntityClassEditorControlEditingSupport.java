/*
 * Narrows the data class editing support to entity class fields. Row elements are cast to
 * IEntityClassField and routed to a second pair of abstract typed methods. The inherited
 * IDataClassField variants are overridden to do nothing, so subclasses implement only the entity
 * versions. A helper also asks the editor control's type analyser whether a field's type resolves
 * to an entity class.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.EntityClassEditorControl;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public abstract class AbstractEntityClassEditorControlEditingSupport extends AbstractDataClassEditorControlEditingSupport
{
  public AbstractEntityClassEditorControlEditingSupport(EntityClassEditorControl control, TableViewerColumn column, CellEditor cellEditor)
  {
    super(control, column, cellEditor);
  }
  
  @Override
  protected Object getValue(Object element)
  {
    return getValue((IEntityClassField)element);
  }
  protected abstract Object getValue(IEntityClassField dataClassField);
  
  @Override
  protected void setValue(Object element, Object value)
  {
    IEntityClassField dataClassField = (IEntityClassField)element;
    setValue(dataClassField, value);
    getViewer().refresh();
  }
  protected abstract void setValue(IEntityClassField dataClassField, Object value);
  
  /**
   * Not called by the Object overrides above; they exist only to satisfy the abstract base
   * methods.
   */
  @Override
  protected Object getValue(IDataClassField dataClassField) { return null; }
  @Override
  protected void setValue(IDataClassField dataClassField, Object value) { }
  /**
   * Resolves the field's type name as a member type when the analyser knows one by that name, and
   * otherwise as an ordinary Java class. It then reports whether the loaded class is an entity
   * class.
   */
  protected boolean fieldReferencesEntityClass(IEntityClassField field)
  {
    String type = field.getType();
    
    ITypeAnalyser typeAnalyser = getEntityControl().getTypeAnalyser();
    if (typeAnalyser.hasMemberType(type))
    {
      return EntityClassUtil.isEntityClass(typeAnalyser.loadMemberJavaClass(type));
    }
    return EntityClassUtil.isEntityClass(typeAnalyser.loadJavaClass(type));
  }
  /**
   * The constructor only accepts an EntityClassEditorControl, so this cast holds as long as
   * parentContainer is not reassigned.
   */
  protected EntityClassEditorControl getEntityControl()
  {
    return ((EntityClassEditorControl)parentContainer);
  }
}
