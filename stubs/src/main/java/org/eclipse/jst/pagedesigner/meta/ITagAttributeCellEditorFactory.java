// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.meta;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

/** Makes the cell editors and property-form fields of the attribute value types it supports. */
public interface ITagAttributeCellEditorFactory
{
  CellEditor createCellEditor(Composite parent, IPropertyPageDescriptor attribute, Element element);

  DialogField createDialogField(IPropertyPageDescriptor attribute);

  /** the value type ids it handles */
  String[] getSupportedValueTypes();
}
