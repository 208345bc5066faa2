/*
 * Narrows the generic composite editor for a component element. Attributes named as start method
 * parameters get no editor. In the returned values, the startMethod entry is replaced by the
 * attributes its editor reports as impacted.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.composite;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util.LogicTreeDataUtils;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.AttributeDescriptor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.StartMethodTextEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class IvyComponentEditor extends CompositeEditor {

	public IvyComponentEditor(Composite parent, Element sourceElement) {
		super(parent, sourceElement);
	}
	
	@Override
	public Map<String, String> getValue() {
		// The impacted attributes are merged last, so one that shares a name with another edited
		// attribute overwrites that attribute's value.
		Map<String, String> value = super.getValue();
		value.remove("startMethod");
		value.putAll(getImpactedAttributesOfStartMethodTextEditor());
		return value;
	}

	private Map<String, String> getImpactedAttributesOfStartMethodTextEditor() {
		// Expects the part built for startMethod to be a StartMethodTextEditor, as the cast
		// requires.
		IAttributeEditorPart editor = getAttributeEditors().get("startMethod");
		return ((StartMethodTextEditor) editor).getImpactedAttributes();
	}	
	

	@Override
	protected Collection<AttributeDescriptor> getEditableAttributes() {
		Collection<AttributeDescriptor> settingAttributes = super.getEditableAttributes();
		List<AttributeDescriptor> avaiableAttrs = new ArrayList<>();
		// E.g. with parameters {a} and attributes a, b, c, only b and c keep editors, in their
		// original order.
		Set<String> startMethodParameters = LogicTreeDataUtils.getAllStartMethodParameters(getSourceElement());
		for (AttributeDescriptor attribute : settingAttributes) {
			if (startMethodParameters.contains(attribute.getAttributeName())) {
				continue;
			}
			avaiableAttrs.add(attribute);
		}
		return avaiableAttrs;
	}	
	
}
