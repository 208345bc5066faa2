/*
 * Supplies a JFace structured viewer with the fields of an IDataClass, one element per field, in
 * the order getFields returns them.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FieldTableContentProvider implements IStructuredContentProvider
{

  @Override
  public Object[] getElements(Object inputElement)
  {
    // The input must be an IDataClass; any other input throws ClassCastException.
    IDataClass info = (IDataClass) inputElement;
    List<? extends IDataClassField> fieldList = info.getFields();
    // The array is presized, so toArray fills it and returns a typed IDataClassField[]. An empty
    // field list gives an empty array.
    IDataClassField[] fields = new IDataClassField[fieldList.size()];
    return fieldList.toArray(fields);
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
  }
}
