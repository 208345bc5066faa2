/*
 * Supplies the cell editor and the dialog field for tag attributes named "icon". For any other
 * attribute, both factory methods return null.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.factories;

import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.icon.IconButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.icon.IconDialogCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.meta.ITagAttributeCellEditorFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;

public class IconEditorFactory implements ITagAttributeCellEditorFactory {

	public CellEditor createCellEditor(Composite parent,
			IPropertyPageDescriptor attribute, Element element) {
		if (isSupported(attribute)) {
			IDOMElement srcElement = null;
			// A non-IDOMElement leaves srcElement null, and the editor is still created with it.
			if (element instanceof IDOMElement) {
				srcElement = (IDOMElement) element;
			}
			return new IconDialogCellEditor(parent, srcElement);
		}
		return null;
	}

	public DialogField createDialogField(IPropertyPageDescriptor attribute) {
		if (isSupported(attribute)) {
			return new IconButtonDialogField(attribute);
		}
		return null;
	}

	/**
	 * Returns null, so no value types are listed.
	 */
	public String[] getSupportedValueTypes() {
		return null;
	}

	private boolean isSupported(IPropertyPageDescriptor attribute) {
		return "icon".equals(attribute.getAttributeName());
	}
}
