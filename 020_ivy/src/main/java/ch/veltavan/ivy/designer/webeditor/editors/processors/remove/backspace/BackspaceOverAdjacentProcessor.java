/*
 * Handles backspace at the start of a text node by working on the previous related node.
 * findRelatedText picks that node, the one-argument override deletes its last character, and
 * setCaret puts the caret at the end of the nearest non-blank node before the focus text.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.remove.backspace;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextProcessorHelper;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingOverAdjacentProcessor;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class BackspaceOverAdjacentProcessor extends RemovingOverAdjacentProcessor
{

  public BackspaceOverAdjacentProcessor(GEController geController, Node focusNode)
  {
    super(geController, focusNode);
  }

  @Override
  protected void setCaret(Node relatedText)
  {
    // Steps forward from the related node and then back past blank nodes, so the caret lands on
    // the last non-blank node before the focus text.
    Node focusText = TextProcessorHelper.findNextRelatedNode(relatedText);
    Node noBlankRelatedNode = TextProcessorHelper.findPreviousNoBlankRelatedNode(focusText);
    if (noBlankRelatedNode != null)
    {
      String nodeValue = noBlankRelatedNode.getNodeValue();
      if (nodeValue == null)
      {
        // A null value marks an element, so the caret goes after its last child rather than after
        // a last character.
        setCaretPosition(noBlankRelatedNode, noBlankRelatedNode.getChildNodes().getLength());
      }
      else
      {
        setCaretPosition(noBlankRelatedNode, nodeValue.length());
      }
    }
  }

  @Override
  protected void removeOneCharacterOnFocusTextNode(Text relatedText)
  {
    int textLength = relatedText.getNodeValue().length();
    // Offset at the text end with length -1 deletes the range len-1..len; for "abc" that is "c".
    removeOneCharacterOnFocusTextNode(relatedText, textLength, -1);
  }

  @Override
  protected Node findRelatedText(Node focusNode)
  {
    return TextProcessorHelper.findPreviousRelatedNode(focusNode);
  }

}
