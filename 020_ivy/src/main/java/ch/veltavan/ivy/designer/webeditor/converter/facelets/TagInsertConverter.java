package ch.veltavan.ivy.designer.webeditor.converter.facelets;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.EditingHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Replace insert element with its children. <br>
 * the editing status of children nodes will be restored
 * 
 */
public class TagInsertConverter extends AbstractFaceletsTagConverter {

	public TagInsertConverter(Element element, String baseURL) {
		super(element, baseURL);
	}

	@Override
	public void convert() {
		// An empty insert is left in place.
		boolean insertElementIsNotEmpty = getHostElement().getChildNodes().getLength() > 0;
		if (insertElementIsNotEmpty) {
			replaceInsertElementWithItsChildren();
		}
	}

	/**
	 * Replace Insert element with its children
	 */
	private void replaceInsertElementWithItsChildren() {
		Element insertElement = getHostElement();
		// TagCompositionTemplateConverter copies a tag-id here from a matching define.
		boolean insertElementContainsMappedNodes = insertElement.hasAttribute("tag-id");
		boolean insertElementEditable = EditingHelper.isEditingEnabled(insertElement);

		if (insertElementContainsMappedNodes || insertElementEditable) {
			// This runs before unwrapping, so only the original siblings are disabled and the
			// insert's own children are not.
			disableContentEditingOnUnmappedAndUneditableSiblings(insertElement);
			Node newParent = DOMHelper.replaceElementWithItsChildren(insertElement);
			// Editing is enabled on the parent that received the children.
			EditingHelper.enableContentEditing(newParent);
		} else {
			if(EditingHelper.isEditingDisabled(insertElement)) {
				disableContentEditingOnUneditableChildren(insertElement);
			}
			DOMHelper.replaceElementWithItsChildren(insertElement);
		}		
	}

	/**
	 * @param element
	 * Set content editing = false on uneditable children of element
	 */
	private void disableContentEditingOnUneditableChildren(Element element) {
		NodeList childNodes = element.getChildNodes();
		for(int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			// Non-element children such as text are always disabled.
			if (!(child instanceof Element) || !EditingHelper.isEditingEnabled((Element) child)) {
				disableContentEditing(child);
			}
		}
	}

	/**
	 * @param element
	 * Disable content editing on unmapped and uneditable siblings
	 */
	private void disableContentEditingOnUnmappedAndUneditableSiblings(Element element) {
		List<Node> siblingsOfElement = DOMHelper.getSiblings(element);
		for (Node sibling : siblingsOfElement) {
			boolean isElement = sibling instanceof Element;
			boolean unmapped = !DOMHelper.isNodeMapped(sibling);
			// Non-element siblings count as uneditable.
			boolean uneditable = isElement ? !EditingHelper.isEditingEnabled((Element) sibling) : true;
			if (unmapped && uneditable) {
				disableContentEditing(sibling);
			}
		}
	}

	/**
	 * @param node
	 * Disable content editing and mark the resulting element as prohibited="true"
	 */
	private void disableContentEditing(Node node) {
		Element disabledElement = EditingHelper.disableContentEditing(node);
		if (disabledElement != null) {
			disabledElement.setAttribute("prohibited", String.valueOf(true));
		}
	}
}
