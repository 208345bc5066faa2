/*
 * Builds one editor part per editable attribute of a DOM element and collects their current values
 * keyed by attribute name. For each attribute it gets a builder for that attribute's source
 * element and asks it for an editor. createInputControls fills the editor map that getValue and
 * getAttributeEditors read, so it must run before either of them. Subclasses narrow the attribute
 * set by overriding getEditableAttributes.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.composite;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.AttributeDescriptor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.AttributeEditorBuilder;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.DefaultActionContext;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Element;

/**
 * Composition of the editors for all editable attributes of an element
 */
public class CompositeEditor extends AbstractCompositeEditor {

	/**
	 * Editor parts keyed by attribute name, rebuilt on every createInputControls call; a later
	 * attribute with the same name replaces the earlier entry.
	 */
	private Map<String, IAttributeEditorPart> fAttributeEditors;
	
	public CompositeEditor(Composite parent, Element sourceElement) {
		super(parent, SWT.NONE, sourceElement);
	}

	@Override
	protected void createInputControls() {
		// Only the first editable part gets focus with its text selected, e.g. with a read-only
		// first part and an editable second, the second one is focused.
		boolean isSetFocus = false;
		fAttributeEditors = new HashMap<String, IAttributeEditorPart>();
		Collection<AttributeDescriptor> editableAttributes = getEditableAttributes(); 
		for(AttributeDescriptor attr : editableAttributes) {
			AttributeEditorBuilder builder = AttributeEditorBuilder.getInstance(attr.getSourceElement());
			IAttributeEditorPart editor = builder.buildEditorFor(attr, this);
			// Attributes the builder has no editor for are left out of the map, so getValue
			// reports nothing for them.
			if (editor ==null) {
				continue;
			}
			if (!isSetFocus && editor.isEditable()) {
				editor.setFocus();
				editor.selectAll();
				isSetFocus = true;
			}
			fAttributeEditors.put(attr.getAttributeName(), editor);
		}
		// Empty when there were no descriptors or every builder returned null; the message label
		// then stands in for the inputs.
		if (fAttributeEditors.isEmpty()) {
			Label message = new Label(getMainComposite(), SWT.NONE);
			message.setText("No attribute settings are available.");  
		}
	}
	
	/**
	 * Subclass hook; the default asks the shared action context for the source element's editable
	 * attributes.
	 */
	protected Collection<AttributeDescriptor> getEditableAttributes() {
		return DefaultActionContext.getInstance().getEditableAttributes(getSourceElement());
	}

	@Override
	public Map<String, String> getValue() {
		// A fresh map on each call, holding one entry per built editor part.
		Map<String, String> values = new HashMap<String, String>();
		Set<String> attributeSet = fAttributeEditors.keySet();
		for(String attr : attributeSet) {
			values.put(attr, fAttributeEditors.get(attr).getValue());
		}
		return values;
	}
	
	protected Map<String, IAttributeEditorPart> getAttributeEditors() {
		return fAttributeEditors;
	}	
	
	@Override
	public IIvyProject getIvyProject() {
		return BindingUtil.getIvyProject(getSourceElement());
	}
	
}
