/*
 * Binds attributes of the CSS style value type to the CSS cell editor and the style button dialog
 * field. There is no context check, so both are created in every case.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.factories;

import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.css.CSSDialogCellEditor;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.css.StyleButtonDialogField;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.meta.ITagAttributeCellEditorFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class CSSEditorFactory implements ITagAttributeCellEditorFactory
{
  public CSSEditorFactory()
  {
    super();
  }

  @Override
  public CellEditor createCellEditor(Composite parent, IPropertyPageDescriptor attribute, Element element)
  {
    // The cast expects an IDOMElement. Any other Element type throws ClassCastException here,
    // while null passes through unchanged.
    return new CSSDialogCellEditor(parent, attribute, (IDOMElement) element);
  }

  @Override
  public DialogField createDialogField(IPropertyPageDescriptor attribute)
  {
    return new StyleButtonDialogField(attribute);
  }

  @Override
  public String[] getSupportedValueTypes()
  {
    return new String[] { "org.eclipse.jst.jsf.core.attributevalues.CSSStyleType" };
  }

}
