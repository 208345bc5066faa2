/*
 * Turns a mouse point in the web view into a GraphicalPosition: either a text node with a caret
 * offset, or an element with Left, Right or Inside. getGraphicalPosition builds a DetectorInput
 * snapshot and tests cases in a fixed order: prohibited hover element, no mapped hover element,
 * body, plain text under the caret, html, empty JSF container, ordinary element, and finally empty
 * space inside a container. The first case that matches decides the result. Fallbacks pick the
 * nearest element by x or y distance through GraphicalPositionDetectorHelper, then choose Left or
 * Right from the cursor's place relative to that element's box.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.position;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.EditingHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition.RelativePosition;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.Arrays;
import java.util.List;

import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

import org.eclipse.jst.pagedesigner.dom.DOMUtil;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class uses mouse location to interpret some clues about the intention.
 * These clues assist for inserting or indicates relative location
 *
 */
public class GraphicalPositionDetector {
	/**
	 * Values of the jsf-local-name attribute that mark an element as a container; List.contains
	 * compares them exactly and case-sensitively.
	 */
	private static final List<String> JSF_CONTAINER_TAGS = Arrays
			.asList(new String[] { "panelGrid", "layout", "layoutUnit", "panel", "outputPanel", "panelGroup", "html",
					"body", "div", "form", "td", "th", "tab", "tabView", "fieldset" });
	private WebEngine fWebEngine;

	public GraphicalPositionDetector(WebEngine webEngine) {
		super();
		this.fWebEngine = webEngine;
	}

	/**
	 * Gets new graphical position as the given mouse point is on.
	 *
	 * @param mousePoint
	 * @return graphical position
	 */
	public GraphicalPosition getGraphicalPosition(Point mousePoint) {
		// A fresh snapshot is taken on every call, so nothing carries over between mouse moves.
		DetectorInput detectorInput = new DetectorInput(fWebEngine, mousePoint);
		Element mappedHoverElement = detectorInput.getMappedHoverElement();
		// Checked before everything else, so a prohibited element gives UNDETECTED even when it
		// has a mapped ancestor.
		if (isHoveringOverProhibitedElement(detectorInput.getHoverElement())) {
			return GraphicalPosition.UNDETECTED;
		}
		if (mappedHoverElement == null) {
			return getPositionWhenCannotDetectMappedHoverElement(detectorInput);
		}
		// For an empty body, the position is the caret container at the caret's start offset.
		if (DOMHelper.isBodyNode(mappedHoverElement)) {
			if (DOMHelper.isEmptyBody(mappedHoverElement)) {
				int offset = JSObjectOperator.getStartOffset(detectorInput
						.getCaretRange());
				return new GraphicalPosition(detectorInput.getCaretContainer(),
						offset);
			}
			return getPositionWhenHoverOnBody(detectorInput);
		} else if (DOMHelper.isPlainTextFromSE(detectorInput
				.getCaretContainer()) && isHoverOnCaretContainer(detectorInput)) {
			// The caret lies in plain text from SE, and its mapped ancestor is the hovered mapped
			// element, so the exact caret offset inside that text is used.
			int offset = JSObjectOperator.getStartOffset(detectorInput
					.getCaretRange());
			return new GraphicalPosition(detectorInput.getCaretContainer(),
					offset);
		} else if (DOMHelper.isHTMLNode(mappedHoverElement)) {
			// The html element itself is hovered, which means the cursor is outside the body.
			return getPositionWhenHoverOnHtml(detectorInput);
		}

		// Empty containers receive content Inside rather than beside them.
		if (isEmptyJSFContainer(mappedHoverElement)) {
			return new GraphicalPosition(mappedHoverElement,
					RelativePosition.Inside);
		}

		// A non-container element gets Left or Right from its horizontal center; a container with
		// content goes to the search among its children.
		if (isHoverOnNormalElement(detectorInput)) {
			return getPositionWithMouseLocation(
					detectorInput.getMappedHoverElement(),
					detectorInput.getCursorPoint().x);
		} else {
			return getPositionWhenHoverEmptySpaceOfContainer(detectorInput);
		}
	}

	/**
	 * True only when a mapped hover element exists and it is not a JSF container.
	 */
	private boolean isHoverOnNormalElement(DetectorInput input) {
		boolean hoverElementIsValid = input.getMappedHoverElement() != null;
		boolean hoverElementIsJSFContainer = isJSFContainerElement(input.getMappedHoverElement());
		if (hoverElementIsValid && !hoverElementIsJSFContainer) {
			return true;
		}
		return false;
	}


	/**
	 * All three conditions must hold: the element exists, editing is disabled on it, and it
	 * carries the prohibited attribute.
	 */
	private boolean isHoveringOverProhibitedElement(Element hoverElement) {
		if (hoverElement != null && !EditingHelper.isEditingEnabled(hoverElement)
				&& hoverElement.hasAttribute("prohibited")) {
			return true;
		}
		return false;
	}

	private GraphicalPosition getPositionWhenHoverOnBody(DetectorInput detectorInput) {
		Node caretContainer = detectorInput.getCaretContainer();
		// Non-blank text whose mapped ancestor is the body keeps the caret offset; otherwise the
		// body child with a tag id nearest by x distance is used.
		if (caretContainer instanceof Text && !DOMHelper.isBlankText(caretContainer) && DOMHelper.isBodyNode(detectorInput.getMappedCaretContainer())) {
			int offset = JSObjectOperator.getStartOffset(detectorInput.getCaretRange());
			return new GraphicalPosition(caretContainer, offset);
		}
		// This is null when the body has no element children with a tag id, and the null is passed
		// on to getMappedAncestorElement.
		Element closestElement = GraphicalPositionDetectorHelper.getClosestElementByXDistance(
				fWebEngine.getDocument(), detectorInput.getCursorPoint());
		return getPositionWithMouseLocation(
				DOMHelper.getMappedAncestorElement(closestElement),
				detectorInput.getCursorPoint().x);
	}

	private GraphicalPosition getPositionWhenHoverOnHtml(DetectorInput detectorInput) {
		Point cursorPoint = detectorInput.getCursorPoint();
		// Only the area below the body is taken into account
		if (!GraphicalPositionDetectorHelper.isOnBottomOfBody(
				fWebEngine.getDocument(), cursorPoint)) {
			return GraphicalPosition.UNDETECTED;
		}
		// Nearest body child by vertical distance; UNDETECTED is returned when there is none.
		Element closestElement = GraphicalPositionDetectorHelper
				.getClosestElementByYDistance(fWebEngine.getDocument(),
						cursorPoint);
		if (closestElement == null) {
			return GraphicalPosition.UNDETECTED;
		}
		Node nextSibling = closestElement.getNextSibling();
		// Non-blank text after the closest element takes the position at its end, so text "abc"
		// gives offset 3; otherwise the position is to the right of the element.
		if (nextSibling instanceof Text && !DOMHelper.isBlankText(nextSibling)) {
			String text = ((Text) nextSibling).getData();
			return new GraphicalPosition(nextSibling, text.length());
		}
		return new GraphicalPosition(closestElement, RelativePosition.Right);
	}

	private GraphicalPosition getPositionWhenHoverEmptySpaceOfContainer(DetectorInput detectorInput) {
		// Hovering mouse on the empty space of container element body
		List<Element> childrenHasTagId = DOMHelper.getElementChildrenHasTagId(detectorInput.getHoverElement());
		// Candidates are children with a tag id of the raw hover element, not of its mapped
		// ancestor, and the nearest is chosen by x distance.
		Element closestElement = GraphicalPositionDetectorHelper
				.getClosestElementByXDistance(childrenHasTagId, detectorInput.getCursorPoint());
		if (isJSFContainerElement(closestElement)) {
			return getPositionWhenClosestElementIsContainer(closestElement,
					detectorInput.getCursorPoint());
		}
		return getPositionWithMouseLocation(
				DOMHelper.getMappedAncestorElement(closestElement),
				detectorInput.getCursorPoint().x);
	}

	/**
	 * Used when nothing mapped lies under the cursor; the search starts from the body child with a
	 * tag id nearest by x distance.
	 */
	private GraphicalPosition getPositionWhenCannotDetectMappedHoverElement(DetectorInput detectorInput) {
		Element closestElement = GraphicalPositionDetectorHelper
				.getClosestElementByXDistance(fWebEngine.getDocument(), detectorInput.getCursorPoint());
		Node caretContainer = detectorInput.getCaretContainer();
		// Plain text from SE under the caret wins with its caret offset, unless that text lies
		// inside the closest element.
		if (DOMHelper.isPlainTextFromSE(caretContainer) && !DOMUtil.isAncester(closestElement, caretContainer)) {
			int offset = JSObjectOperator.getStartOffset(detectorInput
					.getCaretRange());
			return new GraphicalPosition(caretContainer, offset);
		}
		if (isJSFContainerElement(closestElement)) {
			return getPositionWhenClosestElementIsContainer(closestElement,
					detectorInput.getCursorPoint());
		}
		return getPositionWithMouseLocation(
				DOMHelper.getMappedAncestorElement(closestElement),
				detectorInput.getCursorPoint().x);
	}

	/**
	 * True only when both mapped elements exist and are the very same object.
	 */
	private boolean isHoverOnCaretContainer(DetectorInput input) {
		if (input.getMappedHoverElement() != null
				&& input.getMappedCaretContainer() != null) {
			if (input.getMappedHoverElement() == input.getMappedCaretContainer()) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Left when mouseX is strictly below centerX = x + width / 2, using integer division. For
	 * x=100 and width=51, centerX is 125, so mouseX 124.9 gives Left and 125 gives Right. A
	 * missing rectangle gives UNDETECTED.
	 */
	private GraphicalPosition getPositionWithMouseLocation(Element element,
			double mouseX) {
		Rectangle clientRect = BoundingRectangleUtil
				.getBoundingClientRect((JSObject) element);
		if (clientRect != null) {
			int centerX = clientRect.x + (clientRect.width / 2);
			if (mouseX < centerX) {
				return new GraphicalPosition(element, RelativePosition.Left);
			} else {
				return new GraphicalPosition(element, RelativePosition.Right);
			}
		} else {
			return GraphicalPosition.UNDETECTED;
		}
	}

	/**
	 * Left when the cursor is above the box, or strictly inside its vertical span and left of it;
	 * every other case is Right, including a cursor exactly on the top edge. For y=50 and
	 * height=20, cursor y=50 left of the box gives Right.
	 */
	private GraphicalPosition getPositionWhenClosestElementIsContainer(
			Element containerElement, Point cursorPoint) {
		Rectangle boundingClientRect = BoundingRectangleUtil
				.getBoundingClientRect((JSObject) containerElement);
		if (cursorPoint.y < boundingClientRect.y) {
			return new GraphicalPosition(containerElement, RelativePosition.Left);
		} else if (cursorPoint.y > boundingClientRect.y
				&& cursorPoint.y < boundingClientRect.y
						+ boundingClientRect.height
				&& cursorPoint.x < boundingClientRect.x) {
			return new GraphicalPosition(containerElement, RelativePosition.Left);
		} else {
			return new GraphicalPosition(containerElement, RelativePosition.Right);
		}
	}

	/**
	 * A null element is never a container; otherwise the jsf-local-name attribute is looked up in
	 * JSF_CONTAINER_TAGS.
	 */
	private boolean isJSFContainerElement(Element element) {
		if (element != null) {
			String jsfTagName = element
					.getAttribute("jsf-local-name");
			return JSF_CONTAINER_TAGS.contains(jsfTagName);
		}
		return false;
	}

	/**
	 * The empty-container attribute alone suffices. Otherwise the element must be a JSF container
	 * that holds no mapped node or only blank text from SE.
	 */
	private boolean isEmptyJSFContainer(Element element) {
		boolean isEmptyPrimefacesContainer = element != null
				&& element
						.hasAttribute("empty-container");
		if (isEmptyPrimefacesContainer) {
			return true;
		} else if (isJSFContainerElement(element)) {
			if (DOMHelper.doesNotContainMappedNode(element)
					|| DOMHelper.containsOnlyBlankTextsFromSE(element)) {
				return true;
			}

		}
		return false;
	}

	protected WebEngine getWebEngine() {
		return fWebEngine;
	}
}
