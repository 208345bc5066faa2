/*
 * Gives TextTracing its backward direction: steps go to the previous sibling and descents to the
 * last child.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.helper;

import org.w3c.dom.Node;

public class TextBackwardTracing extends TextTracing {
	public TextBackwardTracing(Node tracingNode) {
		super(tracingNode);
	}

	@Override
	protected Node getSibling(Node childNode) {
		if (childNode != null) {
			return childNode.getPreviousSibling();
		}

		return null;
	}

	@Override
	protected Node getChild(Node current) {
		if (current != null) {
			// Inside a preceding sibling, the last child lies nearest the starting node.
			return current.getLastChild();
		}

		return null;
	}
}
