/*
 * Supplies the logic cell editor and logic button field for method-binding attributes, but only
 * inside a user dialog. In other contexts both factory methods return null, so method bindings get
 * no editor from here.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.factories;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.UserDialogUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.logic.LogicButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.logic.LogicDialogCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.meta.ITagAttributeCellEditorFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class LogicEditorFactory implements ITagAttributeCellEditorFactory
{
  @Override
  public CellEditor createCellEditor(Composite parent, IPropertyPageDescriptor attribute, Element element)
  {
    // The element is narrowed to IDOMElement before the context check; a non-DOM element reaches
    // the cell editor as null.
    IDOMElement srcElement = null;
    if (element instanceof IDOMElement)
    {
      srcElement = (IDOMElement) element;
    }
    if (UserDialogUtil.isInAnUserDialog())
    {
      return new LogicDialogCellEditor(parent, srcElement);
    }
    return null;
  }

  @Override
  public DialogField createDialogField(IPropertyPageDescriptor attribute)
  {
    if (UserDialogUtil.isInAnUserDialog())
    {
      return new LogicButtonDialogField(attribute);
    }
    // Returning null here matches createCellEditor, so the logic field and the logic cell editor
    // appear only together.
    return null;
  }

  @Override
  public String[] getSupportedValueTypes()
  {
    return new String[] { "org.eclipse.jst.jsf.core.attributevalues.MethodBindingType" };
  }

}
