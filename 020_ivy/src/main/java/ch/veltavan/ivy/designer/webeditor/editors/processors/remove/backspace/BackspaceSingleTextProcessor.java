/*
 * Handles backspace on a single text selection. A selected range is deleted as a whole, while a
 * bare caret either removes the focus node when containBrOnly reports it, deletes the character
 * before the caret, or hands off to BackspaceOverAdjacentProcessor when the caret sits at offset
 * 0. In the text case, hidden spaces beside the focus text are cleaned first, and before the final
 * character of a non-blank text goes, neighbouring spaces may be encoded so they stay visible.
 * setCaretPosition is overridden to turn an element position into the end of the child just before
 * it.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.remove.backspace;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.SingleTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util.SelectionDetectorUtil;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextProcessorHelper;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.AdjacentValidator;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingSingleTextProcessor;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import netscape.javascript.JSObject;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class process command for backspace click on single text selection in the graphical editor.
 */
public class BackspaceSingleTextProcessor extends RemovingSingleTextProcessor
{
  /**
   * Selection this processor was created for; only its emptiness is read, while node and offsets
   * come from the live text range selection.
   */
  private SingleTextSelection fSelection;

  /**
   * @param geController
   * @param selection
   */
  public BackspaceSingleTextProcessor(GEController geController, SingleTextSelection selection)
  {
    super(geController);
    fSelection = selection;
  }

  @Override
  public void process()
  {
    // An empty selection is a bare caret, so one character or element goes; otherwise the selected
    // range is removed.
    if (fSelection.isEmpty())
    {
      backspaceCharacter();
    }
    else
    {
      removeContentInSingleTextSelection();
    }
  }

  @Override
  protected void setCaretPosition(Node parentNode, int position)
  {
    NodeList childNodes = parentNode.getChildNodes();
    // Falls back to plain caret placement for a node without children or a position past its last
    // child.
    if (childNodes.getLength() <= 0 || position - 1 >= childNodes.getLength())
    {
      super.setCaretPosition(parentNode, position);
    }
    else
    {
      // Position counts children before the caret, so child position-1 sits just left of it; with
      // three children and position 3 the caret goes to the end of the third child. For position
      // 0, item(-1) yields null and the fallback below applies.
      Node previousNode = childNodes.item(position - 1);
      if (previousNode == null)
      {
        super.setCaretPosition(parentNode, position);
      }
      else
      {
        int offset = getCaretOffset(position, previousNode);
        super.setCaretPosition(previousNode, offset);
      }
    }
  }

  @Override
  protected void removeFinalCharacter(Text focusNode)
  {
    // Before the last character of non-blank text goes, neighbouring spaces are encoded as &#160;
    // so HTML whitespace collapsing does not swallow them.
    Node seFocusNode = getModelManager().getJSFNodeByHtmlNode(focusNode);
    if (seFocusNode != null && !GEModelQuery.isBlankText(seFocusNode))
    {
      Node prevNode = TextProcessorHelper.findPreviousRelatedNode(focusNode);

      // Only a previous text neighbour leads to encoding; an element neighbour goes straight to
      // the removal.
      if (prevNode instanceof Text)
      {
        Node sePrevNode = getModelManager().getJSFNodeByHtmlNode(prevNode);
        Text sePrevText = null;
        if (sePrevNode instanceof Text)
        {
          sePrevText = (Text) sePrevNode;
        }

        if (sePrevNode != null && GEModelQuery.isBlankText(sePrevText))
        {
          encodeWhenPreviousTextIsBlank(focusNode, prevNode);
        }
        else if (sePrevText != null
                && StringHelper.isEndedWithSpace(TextProcessorHelper.getTextValue(sePrevText)))
        {
          encodeWhenPreviousTextEndWithSpaces(focusNode, prevNode);
        }
        else if (StringHelper.isStartedWithSpace(TextProcessorHelper
                .getTextValue((Text) seFocusNode)))
        {
          // Neither neighbour case applied but the focus text starts with a space, so a
          // non-breaking space entity is inserted in front of the focus node.
          getController().insertTextBeforeIncludeGEAndSE("&#160;", focusNode);
        }
        // Runs after whichever branch applied, so a following text on another line also keeps its
        // leading spaces.
        checkToEncodeNextText(prevNode, focusNode);
      }
    }
    super.removeFinalCharacter(focusNode);
  }

  private void encodeWhenPreviousTextEndWithSpaces(Text focusNode, Node prevNode)
  {
    if (prevNode != null)
    {
      AdjacentValidator validator = new AdjacentValidator(getModelManager(), prevNode, focusNode);
      // Trailing spaces of the previous text are encoded only when it shares a line with the focus
      // text.
      if (validator.isSameLine())
      {
        encodeLastSpaces(prevNode);
      }
    }
  }

  private void checkToEncodeNextText(Node prevNode, Text focusNode)
  {
    if (prevNode != null)
    {
      AdjacentValidator validator = new AdjacentValidator(getModelManager(), prevNode, focusNode);
      // Leading spaces of the next text are encoded only when the previous text sits on another
      // line.
      if (!validator.isSameLine())
      {
        Node nextNode = TextProcessorHelper.findNextRelatedNode(focusNode);
        if (nextNode instanceof Text)
        {
          Node seNextNode = getModelManager().getJSFNodeByHtmlNode(nextNode);
          if (StringHelper.isStartedWithSpace(TextProcessorHelper.getTextValue((Text) seNextNode)))
          {
            encodeFirstSpaces(nextNode);
          }
        }
      }
    }
  }

  private void encodeWhenPreviousTextIsBlank(Text focusNode, Node prevNode)
  {
    // The blank previous node is judged by the node before it: if that node and the focus text
    // share a line, its spaces are encoded, otherwise it is deleted; with no node before it
    // nothing changes.
    Node prevOfPrevNode = TextProcessorHelper.findPreviousRelatedNode(prevNode);
    if (prevOfPrevNode != null)
    {
      AdjacentValidator validator = new AdjacentValidator(prevOfPrevNode, focusNode);
      if (validator.isSameLine())
      {
        encodeLastSpaces(prevNode);
      }
      else
      {
        // remove empty blank node prevNode
        getController().removeNodeIncludeGEAndSE(prevNode);
      }
    }
  }

  /**
   * Computes the caret offset at the end of {@code node}.
   * 
   * @param position
   * @param node
   * @return 1 for a br tag, otherwise the text length or the child count of {@code node}
   */
  private int getCaretOffset(int position, Node node)
  {
    int offset = position;
    if (SelectionDetectorUtil.isBRTag(node))
    {
      offset = 1;
    }
    else if (node != null)
    {
      // A text gives its character count and an element its child count; a br already got 1 above.
      offset = node.getNodeValue() == null ? node.getChildNodes().getLength() : node
              .getNodeValue().length();
    }
    return offset;
  }

  private void backspaceCharacter()
  {
    JSObject selection = getController().getTextRangeSelection();
    Node focusNode = JSObjectOperator.getFocusNode(selection);
    int focusOffset = JSObjectOperator.getFocusOffset(selection);
    if (DOMHelper.containBrOnly(focusNode))
    {
      // Looked up before the removal, while focusNode is still in the document to search from.
      Node prevAvaiableText = TextProcessorHelper.findPreviousNoBlankRelatedNode(focusNode);
      removeEmptyElementAndBrInside(focusNode);
      if (prevAvaiableText != null)
      {
        String nodeValue = prevAvaiableText.getNodeValue();
        if (nodeValue == null)
        {
          // Through the override above, an element target puts the caret at the end of its last
          // child.
          setCaretPosition(prevAvaiableText, prevAvaiableText.getChildNodes().getLength());
        }
        else
        {
          setCaretPosition(prevAvaiableText, nodeValue.length());
        }
      }
    } // clean hidden spaces if possible
    else if (focusNode instanceof Text)
    {
      backspaceInText((Text) focusNode, focusOffset);
    }
  }

  private void backspaceInText(Text focusNode, int focusOffset)
  {
    // Cleaning may change texts and move the caret, so the selection is read again for the node
    // and offset to delete at.
    cleanHiddenSpaces(focusNode);

    JSObject caretAfterClean = getController().getTextRangeSelection();
    int offset = JSObjectOperator.getFocusOffset(caretAfterClean);
    Node textNode = JSObjectOperator.getFocusNode(caretAfterClean);

    // The offset from before cleaning picks the path: above 0 the character before the caret goes,
    // e.g. offset 4 with length -1 deletes 3..4; at 0 the previous node is worked on instead.
    if (focusOffset > 0)
    {
      removeOneCharacterOnFocusTextNode((Text) textNode, offset, -1);
    }
    else
    {
      new BackspaceOverAdjacentProcessor(getController(), focusNode).process();
    }
  }

  private void cleanHiddenSpaces(Text focusNode)
  {
    // Both neighbours are found before any cleaning, so the second pass uses the next node found
    // before the first pass ran.
    Node previousNode = TextProcessorHelper.findPreviousRelatedNode(focusNode);
    Node nextNode = TextProcessorHelper.findNextRelatedNode(focusNode);
    if (previousNode != null)
    {
      cleanHiddenSpace(previousNode, focusNode);
    }
    if (nextNode != null)
    {
      cleanHiddenSpace(focusNode, nextNode);
    }
  }

}
