/*
 * Deletes a remove element together with all its children; an element with no parent is left as it
 * is.
 */
package ch.veltavan.ivy.designer.webeditor.converter.facelets;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Removed remove tag <br>
 * 
 */
public class TagRemoveConverter extends AbstractFaceletsTagConverter {

	public TagRemoveConverter(Element element, String baseURL) {
		super(element, baseURL);
	}


	@Override
	public void convert() {
		Element elementToRemove = getHostElement();
		Node parentNode = elementToRemove.getParentNode();
		if (parentNode != null) {
			parentNode.removeChild(elementToRemove);
		}
	}
}
