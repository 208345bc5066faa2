/*
 * Gives TextTracing its forward direction: steps go to the next sibling and descents to the first
 * child.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.helper;

import org.w3c.dom.Node;

public class TextForwardTracing extends TextTracing {
	public TextForwardTracing(Node tracingNode) {
		super(tracingNode);
	}

	@Override
	protected Node getSibling(Node childNode) {
		if (childNode != null) {
			return childNode.getNextSibling();
		}

		return null;
	}

	@Override
	protected Node getChild(Node current) {
		if (current != null) {
			// Inside a following sibling, the first child lies nearest the starting node.
			return current.getFirstChild();
		}

		return null;
	}
}
