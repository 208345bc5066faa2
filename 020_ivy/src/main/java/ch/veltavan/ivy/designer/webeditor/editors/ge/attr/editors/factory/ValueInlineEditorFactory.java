/*
 * Builds a text input for JSF value and string types, offering a data browser that inserts into
 * the current text and a CMS browser.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.AttributeDescriptor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions.CMSBrowserAction;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions.DataBrowserAction;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.InputTextEditor;

import java.util.Arrays;
import java.util.List;

public class ValueInlineEditorFactory extends AbstractInlineEditorFactory {

	@Override
	public List<String> getSupportedTypes() {
		return Arrays.asList(
				"org.eclipse.jst.jsf.core.attributevalues.ValueType",
				"org.eclipse.jst.jsf.core.attributevalues.StringType");
	}

	@Override
	public IAttributeEditorPart createEditor(AbstractCompositeEditor parent, AttributeDescriptor attr) {
		InputTextEditor input = new InputTextEditor(parent, attr.getAttributeName());
		input.initControl();
		input.setPromptText("Set the text (you can use the CMS)...");
		DataBrowserAction dataBrowser = new DataBrowserAction(input);
		// Unlike the number factory, the browsed value is inserted into the existing text, and a
		// null value reaches insert unchanged.
		dataBrowser.setSubmitHandler((value) -> { input.insert((value == null ? null : value.toString())); });
		input.addSmartActions(dataBrowser);
		// Both actions attach to the same input, the data browser first.
		input.addSmartActions(new CMSBrowserAction(input));
		return input;
	}

}
