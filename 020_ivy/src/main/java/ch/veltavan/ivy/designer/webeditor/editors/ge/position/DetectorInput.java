/*
 * Captures, for one cursor point in the web view, the caret range and its start container, the
 * element under the point, and the mapped ancestor element of each. All lookups run once in the
 * constructor, so an instance is a snapshot of that point and the getters only return stored
 * values. When caretRangeFromPoint or elementFromPoint returns null, the fields derived from it
 * stay null, and callers must allow for that.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.position;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

import org.eclipse.swt.graphics.Point;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class DetectorInput {
	private JSObject fCaretRange;
	private Node fCaretContainer;
	private Element fMappedCaretContainer;
	private Element fMappedHoverElement;
	private Point fCursorPoint;
	private Element fHoverElement;

	public DetectorInput(WebEngine webEngine, Point point) {
		fCursorPoint = point;
		// The caret and hover lookups are independent; either may find nothing while the other
		// succeeds.
		prepareCaretInput(webEngine, point);
		prepareHoverElementInput(webEngine, point);
	}

	private void prepareCaretInput(WebEngine webEngine, Point point) {
		fCaretRange = JSObjectOperator.caretRangeFromPoint(webEngine, point.x,
				point.y);
		// With no caret range, the caret container and its mapped ancestor remain null.
		if (fCaretRange != null) {
			fCaretContainer = (Node) JSObjectOperator
					.getStartContainer(fCaretRange);
			fMappedCaretContainer = DOMHelper
					.getMappedAncestorElement(fCaretContainer);
		}
	}

	private void prepareHoverElementInput(WebEngine webEngine, Point point) {
		fHoverElement = JSObjectOperator.elementFromPoint(webEngine, point.x,
				point.y);
		// With no element at the point, the mapped hover element also stays null, which sends the
		// detector to its fallback path.
		if (fHoverElement != null) {
			fMappedHoverElement = DOMHelper
					.getMappedAncestorElement(fHoverElement);
		}
	}

	public JSObject getCaretRange() {
		return this.fCaretRange;
	}

	public Node getCaretContainer() {
		return this.fCaretContainer;
	}

	public Element getMappedCaretContainer() {
		return this.fMappedCaretContainer;
	}

	public Element getMappedHoverElement() {
		return this.fMappedHoverElement;
	}

	public Point getCursorPoint() {
		return this.fCursorPoint;
	}

	public Element getHoverElement() {
		return this.fHoverElement;
	}
}
