package ch.veltavan.ivy.designer.webeditor.editors.ge.position;

import org.w3c.dom.Node;

/**
 * The information contains clue about mouse location such as selected node, relative position.
 *
 */
public class GraphicalPosition {
	public enum RelativePosition {
		/**
		 * A position on the left side of selected object.
		 */
		Left,
		/**
		 * A position at inside of selected object.
		 */
		Inside,
		/**
		 * A position on the right side of selected object.
		 */
		Right
	}

	/**
	 * Null node, offset 0 and the default relative position Inside.
	 */
	public static final GraphicalPosition UNDETECTED = new GraphicalPosition(null, 0);

	private Node fNode;
	/**
	 * The offset constructor keeps Inside here, and the relative-position constructor keeps offset
	 * 0, so a text position always reports Inside.
	 */
	private RelativePosition fRelativePosition = RelativePosition.Inside;
	private int fOffset = 0;

	/**
	 * Constructs graphical position object.
	 *
	 * @param node
	 * @param relativePosition
	 *            indicate the relative position of mouse location to selected
	 *            node
	 */
	public GraphicalPosition(Node node, RelativePosition relativePosition) {
		fNode = node;
		fRelativePosition = relativePosition;
	}

	/**
	 * Constructs graphical position object located in text node
	 *
	 * @param node
	 * @param offset
	 */
	public GraphicalPosition(Node node, int offset) {
		fNode = node;
		fOffset = offset;
	}

	public Node getNode() {
		return this.fNode;
	}

	public RelativePosition getRelativePosition() {
		return this.fRelativePosition;
	}

	public int getOffset() {
		return fOffset;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof GraphicalPosition) {
			GraphicalPosition position = (GraphicalPosition) object;
			// Nodes are compared by identity, not by DOM equality.
			boolean sameNode = fNode == position.getNode();
			boolean sameRelativePosition = fRelativePosition == position.getRelativePosition();
			boolean sameOffset = fOffset == position.getOffset();
			if (sameNode && sameRelativePosition && sameOffset) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (fNode != null) {
			// Node hash plus ordinal plus offset. For example, Right (ordinal 2) with offset 3
			// gives the node hash + 5.
			return fNode.hashCode() + fRelativePosition.ordinal() + fOffset;
		}
		return fRelativePosition.ordinal() + fOffset;
	}
}
