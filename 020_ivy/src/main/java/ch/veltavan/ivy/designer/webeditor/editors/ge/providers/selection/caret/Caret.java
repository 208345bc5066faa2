package ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.caret;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PositionHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.SelectionHelper;

import org.eclipse.jst.pagedesigner.dom.DOMPosition;
import org.eclipse.jst.pagedesigner.dom.IDOMPosition;
import org.w3c.dom.Node;

/**
 * Marks a position inside html document and provide html related information e.g. offset position.<br/>
 * A caret might also express directions like forward, backward or no movement. <br/>
 */
public class Caret {

  private IDOMPosition fPosition;

  /**
   * Backward and Forward are converted by PositionHelper, so the stored position may differ from
   * the given node and offset; only None keeps them as given.
   */
  public Caret(Node node, int cursorPosition, ShiftDirection direction) {
    switch (direction) {
      case Backward:
        fPosition = PositionHelper.toBackwardDOMPosition(node, cursorPosition);
        break;
      case Forward:
        fPosition = PositionHelper.toForwardDOMPosition(node, cursorPosition);
        break;
      default:
        fPosition = new DOMPosition(node, cursorPosition);
        break;
    }
  }

  public Node getNode() {
    return fPosition.getContainerNode();
  }

  /**
   * Index computed by SelectionHelper from the whole position, unlike getIndexOffset, which
   * returns the raw offset inside the container.
   */
  public int getOffset() {
    return SelectionHelper.getIndexPosition(fPosition);
  }

  /**
   * A null target is never the same position. Otherwise both the container node and the
   * SelectionHelper index must match.
   */
  public boolean isSamePosition(Caret target) {
    if (target == null) {
      return false;
    }
    if (target.getNode().equals(getNode()) && (target.getOffset() == getOffset())) {
      return true;
    }
    return false;
  }

  /**
   * Offset of the caret inside its container node <br/>
   * e.g. position in a text node.
   * 
   * @return 0-based caret position.
   */
  public int getIndexOffset() {
    return fPosition.getOffset();
  }

  public enum ShiftDirection {
    Backward,
    None,
    Forward
  }

}
