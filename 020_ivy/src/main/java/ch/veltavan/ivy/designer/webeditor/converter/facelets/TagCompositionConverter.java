/*
 * Turns a composition or component element into page content by moving its children under the
 * document root: into a new body element when the composition is mapped, or else into the root
 * element itself.
 */
package ch.veltavan.ivy.designer.webeditor.converter.facelets;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.EditingHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.w3c.dom.Element;

/**
 * Convert composition tag to body tag
 * 
 */
public class TagCompositionConverter extends AbstractFaceletsTagConverter {

	public TagCompositionConverter(Element element, String baseURL) {
		super(element, baseURL);
	}

	@Override
	public void convert() {
		Element compositionElement = getHostElement();
		// Cloned before any removal so that its children survive
		// createBodyToContainCompositionChildren emptying the root element.
		Element compositionElementClone = (Element) DOMHelper.clone(compositionElement);
		boolean compositionElementIsMapped = DOMHelper.isNodeMapped(compositionElement);
		boolean compositionElementIsNotEmpty = compositionElement.getChildNodes().getLength() > 0;

		if (compositionElementIsMapped) {
			Element bodyElement = createBodyToContainCompositionChildren();
			DOMHelper.replaceNodeChildren(compositionElementClone, bodyElement);
			// Editing is enabled only when the composition had child nodes to move into the body.
			if (compositionElementIsNotEmpty) {
				EditingHelper.enableContentEditing(bodyElement);
			}
		}
		else {
			DOMHelper.replaceNodeChildren(compositionElementClone, getHostDocument().getDocumentElement());
		}
	}

	private Element createBodyToContainCompositionChildren() {
		DOMHelper.removeNodeChildren(getHostDocument().getDocumentElement());
		Element bodyElement = getHostDocument().createElement("body");
		return (Element) getHostDocument().getDocumentElement().appendChild(bodyElement);
	}
}
