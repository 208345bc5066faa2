/*
 * Computes a drop position with the inherited detection, then replaces it with UNDETECTED when
 * GEModelQuery reports the target node as prohibited.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.position;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;

import javafx.scene.web.WebEngine;

import org.eclipse.swt.graphics.Point;
import org.w3c.dom.Node;

public class DropPositionDetector extends GraphicalPositionDetector {

	public DropPositionDetector(WebEngine webEngine) {
		super(webEngine);
	}

	@Override
	public GraphicalPosition getGraphicalPosition(Point mousePoint) {
		GraphicalPosition detectedPosition = super.getGraphicalPosition(mousePoint);
		// The node is null when the inherited result is UNDETECTED, and that null is passed to
		// isProhibited.
		Node targetNode = detectedPosition.getNode();
		if (GEModelQuery.isProhibited(targetNode)) {
			return GraphicalPosition.UNDETECTED;
		}
		return detectedPosition;
	}
}
