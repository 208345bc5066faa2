/*
 * Expands a decorate element in place. The converted template is placed inside the decorate
 * element, its defines fill the template's inserts, and the decorate element is then replaced by
 * its children. The surrounding page content is kept, unlike with a composition.
 */
package ch.veltavan.ivy.designer.webeditor.converter.facelets;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.w3c.dom.Element;

/**
 * Replace decorate tag with its template<br>
 * Replace define element with template same name.<br>
 * Convert all child elements
 * 
 */
public class TagDecorateConverter extends TagCompositionTemplateConverter {

	public TagDecorateConverter(Element element, String baseURL) {
		super(element, baseURL);
	}

	@Override
	public void convert() {
		// Cloned first because the decorate's own children, including its defines, are removed
		// when the template is copied in.
		Element decorateClone = (Element) DOMHelper.clone(getHostElement());
		Element decorateElement = getHostElement();
		String templateUrl = getTemplateURL();
		Element rawTemplateElement = convertFromURL(templateUrl);
		if (rawTemplateElement != null) {
			Element convertedTemplate = convertTemplateExceptInclude(rawTemplateElement);
			replaceDecorateChildrenWithTemplate(decorateElement, convertedTemplate);
			copyCompositionChildren(decorateClone, decorateElement);
			DOMHelper.replaceElementWithItsChildren(decorateElement);
			convertIncludeTags();
		}
	}

	private void replaceDecorateChildrenWithTemplate(Element decorateElement, Element convertedTemplate) {
		DOMHelper.removeNodeChildren(decorateElement);
		DOMHelper.copyNode(convertedTemplate, decorateElement);
	}
}
