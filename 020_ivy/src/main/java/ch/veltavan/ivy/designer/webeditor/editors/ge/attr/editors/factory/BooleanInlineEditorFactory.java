/*
 * Handles the JSF boolean value type with a combo box editor that carries a data browser action
 * with its default submit behaviour.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.AttributeDescriptor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions.DataBrowserAction;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.BooleanComboboxEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;

import java.util.Arrays;
import java.util.List;

public class BooleanInlineEditorFactory extends AbstractInlineEditorFactory {

	@Override
	public List<String> getSupportedTypes() {
		return Arrays.asList("org.eclipse.jst.jsf.core.attributevalues.BooleanType");
	}

	@Override
	public IAttributeEditorPart createEditor(AbstractCompositeEditor parent, AttributeDescriptor attr) {
		BooleanComboboxEditor input = new BooleanComboboxEditor(parent, attr.getAttributeName());
		// The control is initialised before the smart action is attached, as in every factory
		// here.
		input.initControl();
		input.addSmartActions(new DataBrowserAction(input));
		return input;
	}

}
