/*
 * Offers the start method cell editor and button field for the start method value type. Both are
 * gated only on the attribute name, not on whether a user dialog is being edited.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.factories;

import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.startmethod.StartMethodButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.startmethod.StartMethodDialogCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.meta.ITagAttributeCellEditorFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class StartMethodEditorFactory implements ITagAttributeCellEditorFactory
{
  @Override
  public CellEditor createCellEditor(Composite parent, IPropertyPageDescriptor attribute, Element element)
  {
    // A non-DOM element is passed to the cell editor as null instead of being cast.
    IDOMElement srcElement = null;
    if (element instanceof IDOMElement)
    {
      srcElement = (IDOMElement) element;
    }
    // Any attribute of this value type not named exactly "startMethod" gets null, even though its
    // type matched.
    if (isSupportedAttribute(attribute))
    {
      return new StartMethodDialogCellEditor(parent, srcElement);
    }
    return null;

  }

  @Override
  public DialogField createDialogField(IPropertyPageDescriptor attribute)
  {
    if (isSupportedAttribute(attribute))
    {
      return new StartMethodButtonDialogField(attribute);
    }
    return null;
  }

  @Override
  public String[] getSupportedValueTypes()
  {
    return new String[] { "ch.veltavan.ivy.pagedesigner.extensions.attributevalues.StartMethodType" };
  }

  /**
   * Case-sensitive comparison. A null attribute name yields false, because the literal is the
   * receiver of equals.
   */
  private boolean isSupportedAttribute(IPropertyPageDescriptor attribute)
  {
    return "startMethod".equals(attribute.getAttributeName());
  }
}
