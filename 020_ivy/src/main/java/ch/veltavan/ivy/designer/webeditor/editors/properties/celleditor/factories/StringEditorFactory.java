/*
 * Decides which editors string and value attributes receive. Inside a user dialog they get the
 * string editor pair, and everywhere else the CMS editor pair. The icon attribute is excluded from
 * both. Both factory methods apply the same two checks in the same order, so a cell editor and a
 * dialog field of the same kind are handed out together.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.factories;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.UserDialogUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.cms.CMSButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.cms.CMSDialogCellEditor;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.string.StringButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.string.StringDialogCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.meta.ITagAttributeCellEditorFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class StringEditorFactory implements ITagAttributeCellEditorFactory
{
  @Override
  public CellEditor createCellEditor(Composite parent, IPropertyPageDescriptor attribute, Element element)
  {
    // The element is narrowed up front so both branches receive the same element, which is null
    // when it is not an IDOMElement.
    IDOMElement srcElement = null;
    if (element instanceof IDOMElement)
    {
      srcElement = (IDOMElement) element;
    }

    // The icon attribute gets no cell editor in any context; createDialogField applies the same
    // rule, so the two stay in step.
    if ("icon".equals(attribute.getAttributeName()))
    {
      return null;
    }

    if (UserDialogUtil.isInAnUserDialog())
    {
      return new StringDialogCellEditor(parent, attribute, srcElement);
    }
    // Outside a user dialog every other string attribute gets the CMS editor rather than null,
    // unlike the data and logic factories.
    return new CMSDialogCellEditor(parent, attribute, srcElement);
  }

  @Override
  public DialogField createDialogField(IPropertyPageDescriptor attribute)
  {
    if ("icon".equals(attribute.getAttributeName()))
    {
      return null;
    }
    if (UserDialogUtil.isInAnUserDialog())
    {
      return new StringButtonDialogField(attribute);
    }
    else
    {
      return new CMSButtonDialogField(attribute);
    }
  }

  @Override
  public String[] getSupportedValueTypes()
  {
    // Value-type attributes share this factory with plain strings, so both get the same editors.
    return new String[] { "org.eclipse.jst.jsf.core.attributevalues.StringType",
            "org.eclipse.jst.jsf.core.attributevalues.ValueType" };
  }

}
