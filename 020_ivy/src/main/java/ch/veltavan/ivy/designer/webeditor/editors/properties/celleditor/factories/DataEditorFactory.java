/*
 * Maps object and numeric attribute value types to the data cell editor and data button field, but
 * only while a user dialog is being edited. Outside that context both factory methods return null,
 * so these types get neither editor from this class.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.factories;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.UserDialogUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.data.DataButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.data.DataDialogCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.meta.ITagAttributeCellEditorFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;

public class DataEditorFactory implements ITagAttributeCellEditorFactory
{
  /**
   * Public constant naming the object value type; it also heads the list returned by
   * getSupportedValueTypes.
   */
  public static final String OBJECT_TYPE = "org.eclipse.jst.jsf.core.attributevalues.ObjectType";

  @Override
  public CellEditor createCellEditor(Composite parent, IPropertyPageDescriptor attribute, Element element)
  {
    if (UserDialogUtil.isInAnUserDialog())
    {
      // Elements that are not IDOMElement are not cast, so the cell editor then receives null as
      // its element.
      IDOMElement srcElement = null;
      if (element instanceof IDOMElement)
      {
        srcElement = (IDOMElement) element;
      }
      return new DataDialogCellEditor(parent, srcElement);
    }

    return null;
  }

  @Override
  public DialogField createDialogField(IPropertyPageDescriptor attribute)
  {
    if (UserDialogUtil.isInAnUserDialog())
    {
      return new DataButtonDialogField(attribute);
    }
    return null;
  }

  @Override
  public String[] getSupportedValueTypes()
  {
    // Double, long, integer and length values are routed to the same data editor as objects.
    return new String[] {
            OBJECT_TYPE, "org.eclipse.jst.jsf.core.attributevalues.DoubleType",
            "org.eclipse.jst.jsf.core.attributevalues.LongType",
            "org.eclipse.jst.jsf.core.attributevalues.IntegerType",
            "org.eclipse.jst.jsf.core.attributevalues.LengthType" };
  }

}
