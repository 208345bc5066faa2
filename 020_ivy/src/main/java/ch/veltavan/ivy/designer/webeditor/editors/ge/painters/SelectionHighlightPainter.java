/*
 * On each paint event, draws a fixed-color, two-pixel border around each selected DOM element that
 * passes the element and current-document checks. The document client rectangle is read from the
 * web engine once per paint and stored in a field, and the per-element helper reads that field for
 * clipping, so onPaintControl must refresh it before any element is painted. Tab elements without
 * a message_element attribute are highlighted as two parts, header and content, found from their
 * mapped ancestor; everything else is highlighted by its own bounding rectangle.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.painters;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.TabViewHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.List;

import netscape.javascript.JSObject;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Decorates border of selected elements for selection effect.
 *
 */
public class SelectionHighlightPainter extends AbstractGEPainter {
	private static final Color SELECTING_BORDER_COLOR = new Color(null, 40, 90,
			220);
	private static final int BORDER_WIDTH = 2;
	/**
	 * Passed to PaintHelper.updateViewPort together with the viewport and the document rectangle
	 * whenever the element lies inside a viewport.
	 */
	private static final int TOP_LEFT_EXPANSION = 1;
	private GEController fGEController;
	/**
	 * Refreshed at the start of every paint; it is the clip area for elements without a viewport,
	 * and it bounds the viewport clip otherwise.
	 */
	private Rectangle fDocumentClientRect;

	public SelectionHighlightPainter(GEController controller) {
		super(controller);
		fGEController = controller;
	}

	@Override
	public void onPaintControl(PaintEvent event) {
		// Must run before the loop, because both paint helpers read this field.
		fDocumentClientRect = JSObjectOperator
				.getDocumentClientRect(fGEController.getWebEngine());
		for (JSObject jsObject : fGEController.getSelectedElements()) {
			// Selections that are not elements or that belong to another document are skipped
			// without drawing anything.
			if (isElement(jsObject) && belongsCurrentDocument(jsObject)) {
				Element selectedElement = (Element) jsObject;
				// A tab element carrying message_element falls through to the ordinary
				// single-rectangle highlight.
				if (TabViewHelper.isTabElement(selectedElement)
						&& !selectedElement.hasAttribute("message_element")) {
					paintSelectionHighlightForTab(event.gc,
							(Element) jsObject);
				} else {
					paintSelectionHighlightFor(event.gc, jsObject);
				}
			}
		}
	}

	private void paintSelectionHighlightForTab(GC gc, Element element) {
		Element mappedElement = DOMHelper.getMappedAncestorElement(element);
		// When the mapped ancestor is not a tab element, this selection draws nothing.
		if (TabViewHelper.isTabElement(mappedElement)) {
			List<Element> tabHeaderAndTabContent = TabViewHelper
					.getTabHeaderAndTabContent(mappedElement);
			// A non-empty result is read at indexes 0 and 1, header then content, so it must hold
			// at least two entries.
			if (tabHeaderAndTabContent.isEmpty()) {
				return;
			}
			Element tabHeader = tabHeaderAndTabContent.get(0);
			Element tabContent = tabHeaderAndTabContent.get(1);
			paintSelectionHighlightFor(gc, (JSObject) tabHeader);
			paintSelectionHighlightFor(gc, (JSObject) tabContent);
		}
	}

	private void paintSelectionHighlightFor(GC gc, JSObject jsObject) {
		Rectangle elementRect = BoundingRectangleUtil
				.getBoundingClientRect(jsObject);
		// A null rectangle means nothing is drawn for this element.
		if (elementRect != null) {
			Rectangle viewport = BoundingRectangleUtil
					.getViewportFor((Node) jsObject);
			// Without a viewport the border is clipped to the whole document area; with one, the
			// border is drawn only when the element overlaps that viewport, and clipping is set by
			// updateViewPort.
			if (viewport == null) {
                gc.setClipping(fDocumentClientRect);
                PaintHelper.decorateElementBorder(gc, elementRect, SELECTING_BORDER_COLOR, BORDER_WIDTH);
			} else if (viewport.intersects(elementRect)) {
			    PaintHelper.updateViewPort(gc, viewport, TOP_LEFT_EXPANSION, fDocumentClientRect);
				PaintHelper.decorateElementBorder(gc, elementRect, SELECTING_BORDER_COLOR, BORDER_WIDTH);
			}
		}
	}

}
