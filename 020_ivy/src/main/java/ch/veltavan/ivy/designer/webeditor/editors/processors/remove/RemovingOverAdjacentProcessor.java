/*
 * Removes across the boundary between the focused node and a related text node found by a
 * subclass. process does nothing when there is no related node or it is the focus node itself. On
 * the same line, hidden space is cleaned and one character of the related text is removed. When a
 * br separates them, the related node is removed; in any other case only the caret moves.
 * Subclasses supply the lookup direction, the caret placement and the character removal.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.remove;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public abstract class RemovingOverAdjacentProcessor extends RemovingSingleTextProcessor {

  private Node fFocusNode;

  public RemovingOverAdjacentProcessor(GEController geController, Node focusNode) {
    super(geController);
    fFocusNode = focusNode;
  }

  @Override
  public void process() {
    Node relatedText = findRelatedText(fFocusNode);

    if (relatedText != null && !relatedText.equals(fFocusNode)) {
      AdjacentValidator validator = new AdjacentValidator(fFocusNode, relatedText);
      if (validator.isSameLine()) {
        cleanHiddenSpace(fFocusNode, relatedText);
        removeOneCharacterOnFocusTextNode((Text) relatedText);
      } else if (validator.hasBR()) {
        removeElement(relatedText);
      } else {
        setCaret(relatedText);
      }
    }
  }

  protected abstract Node findRelatedText(Node focusNode);

  protected abstract void setCaret(Node relatedText);

  protected abstract void removeOneCharacterOnFocusTextNode(Text textNode);

}
