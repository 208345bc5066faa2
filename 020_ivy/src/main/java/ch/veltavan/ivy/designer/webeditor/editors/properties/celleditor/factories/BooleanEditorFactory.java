/*
 * Chooses the editor for boolean attribute values by context. Inside a user dialog it hands out
 * the boolean dialog cell editor and button field. Elsewhere it gives a plain true/false combo
 * cell editor and no dialog field.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.factories;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.UserDialogUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.booleancombo.BooleanButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.booleancombo.BooleanDialogCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.meta.ITagAttributeCellEditorFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.xml.ui.internal.properties.StringComboBoxCellEditor;
import org.w3c.dom.Element;

public class BooleanEditorFactory implements ITagAttributeCellEditorFactory
{
  @Override
  public CellEditor createCellEditor(Composite parent, IPropertyPageDescriptor attribute, Element element)
  {
    if (UserDialogUtil.isInAnUserDialog())
    {
      return new BooleanDialogCellEditor(parent, attribute, element);
    }

    // The choices come from Boolean.toString, giving exactly "true" and "false" in that order.
    String[] availableValues = new String[] { Boolean.TRUE.toString(), Boolean.FALSE.toString() };
    return new StringComboBoxCellEditor(parent, availableValues);
  }

  @Override
  public DialogField createDialogField(IPropertyPageDescriptor attribute)
  {
    if (UserDialogUtil.isInAnUserDialog())
    {
      return new BooleanButtonDialogField(attribute);
    }
    // Outside a user dialog no dialog field is offered, even though createCellEditor still returns
    // a combo for the same attribute.
    return null;
  }

  @Override
  public String[] getSupportedValueTypes()
  {
    return new String[] { "org.eclipse.jst.jsf.core.attributevalues.BooleanType" };
  }

}
