/*
 * Builds a data-binding text input for the numeric JSF value types, with a data browser whose
 * chosen value replaces the input text.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.AttributeDescriptor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions.DataBrowserAction;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.InputTextEditor;

import java.util.Arrays;
import java.util.List;

public class NumberInlineEditorFactory extends AbstractInlineEditorFactory {

	@Override
	public List<String> getSupportedTypes() {
		// The length type is grouped with the numeric types, so it gets the same binding editor.
		return Arrays.asList(
				"org.eclipse.jst.jsf.core.attributevalues.DoubleType",
				"org.eclipse.jst.jsf.core.attributevalues.LongType",
				"org.eclipse.jst.jsf.core.attributevalues.IntegerType",
				"org.eclipse.jst.jsf.core.attributevalues.LengthType");
	}

	@Override
	public IAttributeEditorPart createEditor(AbstractCompositeEditor parent, AttributeDescriptor attr) {
		InputTextEditor input = new InputTextEditor(parent, attr.getAttributeName());
		input.initControl();
		input.setPromptText("Set data binding");
		DataBrowserAction dataBrowser = new DataBrowserAction(input);
		// A browsed value replaces the whole text rather than being inserted, and null becomes an
		// empty string; e.g. submitting an Integer 42 leaves "42" selected.
		dataBrowser.setSubmitHandler((value) -> {
				input.setValue(value == null ? "" : value.toString());
				input.selectAll();
		});
		input.addSmartActions(dataBrowser);
		return input;
	}

}
