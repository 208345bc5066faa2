/*
 * Handles JSF method binding attributes with a text input whose smart action is a logic browser,
 * so the attribute can be mapped to an event or method.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.AttributeDescriptor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions.LogicBrowserAction;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.InputTextEditor;

import java.util.Arrays;
import java.util.List;

public class MethodInlineEditorFactory extends AbstractInlineEditorFactory {

	@Override
	public List<String> getSupportedTypes() {
		return Arrays.asList("org.eclipse.jst.jsf.core.attributevalues.MethodBindingType");
	}

	@Override
	public IAttributeEditorPart createEditor(AbstractCompositeEditor parent, AttributeDescriptor attr) {
		InputTextEditor input = new InputTextEditor(parent, attr.getAttributeName());
		// The control is initialised before the prompt text and the action are applied to it.
		input.initControl();
		input.setPromptText("Map event/method to action...");
		input.addSmartActions(new LogicBrowserAction(input));
		return input;
	}

}
