/*
 * Applies attribute edits to one element, either a single name/value pair or a whole map, using
 * one rule for each: an empty value removes an existing attribute and a non-empty value sets it.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.command;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

/**
 * Changes one or many attributes on an element
 * 
 */
public class ChangeAttributeCommand {
	private final IDOMElement fElement;
	private final String fAttrValue;
	private final String fAttrName;
	
	private Map<String,String> fAttributes;
	public ChangeAttributeCommand(IDOMElement node, String attrName, String attrValue) {
		fElement = node;
		fAttrName = attrName;
		fAttrValue = attrValue;
	}
	
	public ChangeAttributeCommand(IDOMElement element, Map<String,String> attributes) {
		fElement = element;
		fAttributes = attributes;
		fAttrName = null;
		fAttrValue = null;
	}

	public void execute() {
		// The single-pair form is used when a name was given; the map form skips entries whose
		// value already matches the element's current value.
		if(fAttrName != null)
		{
			updateElement(fAttrName, fAttrValue);
		}
		else if(fAttributes != null)
		{
			for(String name : fAttributes.keySet())
			{
				String value = fAttributes.get(name);
				if(Objects.equals(value, fElement.getAttribute(name)))
				{
					continue;
				}
				updateElement(name, value);
			}	
		}
	}

	/**
	 * Example: value "" on an element that has the attribute removes it, while "" on one that
	 * lacks it changes nothing.
	 */
	private void updateElement(String name, String value) {
		if(fElement.hasAttribute(name) && StringUtils.isEmpty(value))
		{
			fElement.removeAttribute(name);
		}
		if(StringUtils.isNotEmpty(value))
		{
			fElement.setAttribute(name, value);
		}
	}
	
}
