package ch.veltavan.ivy.designer.webeditor.editors.processors.helper;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.SelectionHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.AdjacentValidator;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.LinesRemovalRange;

import netscape.javascript.JSObject;

import org.eclipse.wst.xml.core.internal.document.InvalidCharacterException;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class TextProcessorHelper
{
  private TextProcessorHelper()
  {
  }

  /**
   * Merge two text nodes, keepping the caret. Two text nodes will be merged in
   * Dom structure and text content.
   *
   * @param start start merging text node
   * @param end   end merging text node
   */
  public static void mergeWithCaret(Text start, Text end, GEController controller)
  {
    // If either text has no mapping in the model manager, the call does nothing and the caret is
    // left alone.
    XHTMLModelManager modelManager = controller.getModelManager();
    XHTMLNode xStartNode = modelManager.getXHTMLNodeByHtmlNode(start);
    XHTMLNode xEndNode = modelManager.getXHTMLNodeByHtmlNode(end);
    if (xStartNode == null || xEndNode == null)
    {
      return;
    }

    mergeNeighborTexts(controller, xStartNode, xEndNode);
  }

  /**
   * Merge two text nodes with encode spaces, keeping the caret. Two text nodes
   * will be merged in Dom structure and text content.
   * Before merging:
   *      - if the text following the second text node is not in the same line
   *        and the first text node is ended with space, encode the last spaces
   *        of the first text node.
   *      - otherwise, if the first text node is ended with space and the second
   *        text node is started with space, encode the first spaces of the
   *        second text node.
   * @param startText start merging text node
   * @param endText   end merging text node
   */
  public static void mergeWithEncodeSpacesAndCaret(Text startText, Text endText, GEController geController)
  {
    XHTMLModelManager modelManager = geController.getModelManager();
    XHTMLNode xStartNode = modelManager.getXHTMLNodeByHtmlNode(startText);
    XHTMLNode xEndNode = modelManager.getXHTMLNodeByHtmlNode(endText);
    if (xStartNode == null || xEndNode == null)
    {
      return;
    }
    encodeSpacesBeforeMerging(xStartNode, xEndNode);
    mergeNeighborTexts(geController, xStartNode, xEndNode);
  }

  /**
   * Merge two text nodes, without keeping caret. Two text nodes will be merged
   * in Dom structure and text content.
   *
   * @param start start merging text node
   * @param end   end merging text node
   */
  public static void mergeWithoutCaret(Text start, Text end, GEController controller)
  {
    XHTMLModelManager modelManager = controller.getModelManager();
    XHTMLNode xStartNode = modelManager.getXHTMLNodeByHtmlNode(start);
    XHTMLNode xEndNode = modelManager.getXHTMLNodeByHtmlNode(end);
    if (xStartNode == null || xEndNode == null)
    {
      return;
    }

    mergeNeighborTextsWithouCaret(controller, xStartNode, xEndNode);
  }

  /**
   * Collapses spaces at the join into one encoded no-break space, so the merge does not fuse or
   * lose the visible gap. If the end text has no following related text, nothing is encoded.
   */
  private static void encodeSpacesBeforeMerging(XHTMLNode xStartNode, XHTMLNode xEndNode)
  {
    String startValue, endValue;
    startValue = getTextValue((Text) xStartNode.getJSFNode());
    endValue = getTextValue((Text) xEndNode.getJSFNode());
    Node nextText = findNextRelatedNode(xEndNode.getHTMLNode());
    if (nextText != null)
    {
      AdjacentValidator validator = new AdjacentValidator(xEndNode.getHTMLNode(), nextText);
      // When the end text shares its line with the next text, or the start has no trailing space,
      // only the leading spaces of the end text are encoded, and only when both sides touch
      // spaces.
      if (validator.isSameLine() || !StringHelper.isEndedWithSpace(startValue))
      {
        if (StringHelper.isEndedWithSpace(startValue) && StringHelper.isStartedWithSpace(endValue))
        {
          encodeFirstSpaces((Text) xEndNode.getJSFNode());
        }
      } else if (StringHelper.isEndedWithSpace(startValue))
      {
        encodeLastSpaces((Text) xStartNode.getJSFNode());
      }
    }
  }

  /**
   * Appends the end text to the start text in both the SE and GE documents, removes the end text,
   * and moves the caret to the matching spot in the merged text.
   */
  private static void mergeNeighborTexts(GEController controller, XHTMLNode xStartNode, XHTMLNode xEndNode)
  {
    Text seStartText = (Text) xStartNode.getJSFNode();
    Text seEndText = (Text) xEndNode.getJSFNode();
    Text geStartText = (Text) xStartNode.getHTMLNode();
    Text geEndText = (Text) xEndNode.getHTMLNode();

    // Focus is read before anything is removed, because afterwards a caret inside the end text
    // could no longer be mapped.
    JSObject oldSelection = controller.getTextRangeSelection();
    int oldOffset = JSObjectOperator.getFocusOffset(oldSelection);
    Node oldNode = JSObjectOperator.getFocusNode(oldSelection);

    if (seStartText != null && seEndText != null && geStartText != null && geEndText != null)
    {
      // The GE length before merging is where the end text's content starts. For example, with
      // start "ab" and the caret at offset 1 in the end text, the caret lands at 3.
      int length = geStartText.getLength();
      String mergedText = new StringBuilder().append(getTextValue(seStartText)).append(getTextValue(seEndText))
              .toString();
      setTextValue(seStartText, mergedText);

      // The GE text copies the already normalised SE value, so both documents hold the same
      // string.
      setTextValue(geStartText, seStartText.getNodeValue());
      controller.removeNodeIncludeGEAndSE(geEndText);

      if (oldNode != null && oldNode.equals(geEndText))
      {
        JSObjectOperator.setCaretPosition(controller.getWebEngine(), geStartText, length + oldOffset);
      } else if (oldNode != null && oldNode.equals(geStartText))
      {
        JSObjectOperator.setCaretPosition(controller.getWebEngine(), geStartText, oldOffset);
      } else
      {
        // A caret outside both texts is placed at the join point.
        JSObjectOperator.setCaretPosition(controller.getWebEngine(), geStartText, length);
      }
    }
  }

  /**
   * Same merge as mergeNeighborTexts, but the selection is neither read nor moved.
   */
  private static void mergeNeighborTextsWithouCaret(GEController controller,
                                                    XHTMLNode xStartNode, XHTMLNode xEndNode)
  {
    Text seStartText = (Text) xStartNode.getJSFNode();
    Text seEndText = (Text) xEndNode.getJSFNode();
    Text geStartText = (Text) xStartNode.getHTMLNode();
    Text geEndText = (Text) xEndNode.getHTMLNode();

    if (seStartText != null && seEndText != null && geStartText != null && geEndText != null)
    {
      String mergedText = new StringBuilder().append(getTextValue(seStartText)).append(getTextValue(seEndText))
              .toString();
      setTextValue(seStartText, mergedText);

      setTextValue(geStartText, seStartText.getNodeValue());
      controller.removeNodeIncludeGEAndSE(geEndText);
    }
  }

  /**
   * Remove all leading white spaces of text node, include white spaces before
   * new line characters or after new line characters.
   *
   * @param processingText
   */
  public static void removeFirstSpaces(Text processingText)
  {
    if (processingText == null)
    {
      return;
    }

    String textValue = getTextValue(processingText);
    // The offset comes from SelectionHelper, so the cut does not fall between whitespace
    // characters such as a multi-character line ending.
    int startOffset = SelectionHelper.getRightOffsetIsNotBetweenWhitespace(textValue, 0);
    setTextValue(processingText, textValue.substring(startOffset));
  }

  /**
   * Remove all trailing white spaces of text node, include new line characters
   * or after new line characters. Find out
   * left offset of string which is not between white space to prevent cut new
   * line character into pieces.
   *
   * @param processingText
   */
  public static void removeLastSpaces(Text processingText)
  {
    if (processingText == null)
    {
      return;
    }

    String textValue = getTextValue(processingText);
    int endOffset = SelectionHelper.getLeftOffsetIsNotBetweenWhitespace(textValue, textValue.length());
    setTextValue(processingText, textValue.substring(0, endOffset));
  }

  /**
   * Replace the leading white spaces of text node by one encoded
   * no-breaking space.
   *
   * @param processingText
   */
  public static void encodeFirstSpaces(Text processingText)
  {
    // The entity is added even when the text had no leading whitespace. For example, "  a" and "a"
    // both become "&#160;a".
    removeFirstSpaces(processingText);
    String oldValue = getTextValue(processingText);
    setTextValue(processingText, new StringBuilder().append("&#160;").append(oldValue).toString());
  }

  /**
   * Replace the trailing white spaces of text node by one encoded
   * no-breaking space.
   *
   * @param processingText
   */
  public static void encodeLastSpaces(Text processingText)
  {
    // The entity is appended even when there was no trailing whitespace. For example, "a  "
    // becomes "a&#160;".
    removeLastSpaces(processingText);
    String oldValue = getTextValue(processingText);
    setTextValue(processingText, new StringBuilder().append(oldValue).append("&#160;").toString());
  }

  /**
   * Use XMLDOM interface to set text node value, line endings are replaced by
   * white space. If this interface is not available or the source is
   * rejected, use W3C interface.
   *
   * @param processingText
   * @param value
   */
  public static void setTextValue(Text processingText, String value)
  {
    // Line endings become whitespace on both paths, so a text value written here never contains a
    // line break.
    String processedValue = StringHelper.replaceLineEndingByWhitespace(value);

    if (processingText instanceof IDOMText)
    {
      IDOMText sourceText = ((IDOMText) processingText);
      try
      {
        // Setting the source keeps entity references such as &#160; as written. If the source is
        // rejected, the value is stored as a plain node value instead.
        sourceText.setSource(processedValue);
      } catch (InvalidCharacterException e)
      {
        sourceText.setNodeValue(processedValue);
      }
    } else
    {
      processingText.setNodeValue(processedValue);
    }

  }

  /**
   * Get text node's source value. If source value interface is not
   * available, use W3C standard interface instead.
   *
   * @param processingText
   * @return text node's value
   */
  public static String getTextValue(Text processingText)
  {
    String textValue;
    if (processingText instanceof IDOMText)
    {
      // Returns raw source text, entities included, so lengths and concatenations here work on
      // source characters, not on decoded ones.
      textValue = ((IDOMText) processingText).getSource();
    } else
    {
      textValue = processingText.getNodeValue();
    }
    return textValue;
  }

  /**
   * Find out next neighbor text node, include:
   * current text node's next sibling text node.
   * current text node's parent next sibling text node.
   * current text node's child first first-ancestor text node.
   *
   * @param currentNode
   * @return next related node
   */
  public static Node findNextRelatedNode(Node currentNode)
  {
    // Each call uses a fresh tracer, so only the first related text is returned.
    TextTracing tracer = new TextForwardTracing(currentNode);
    return tracer.getSiblingText();
  }

  /**
   * Find out next no blank neighbor text node, include:
   * current text node's next sibling text node .
   * current text node's parent next sibling text node.
   * current text node's child first first-ancestor text node.
   *
   * @param currentNode
   * @return next no-blank related node
   */
  public static Node findNextNoBlankRelatedNode(Node currentNode)
  {
    TextTracing tracer = new TextForwardTracing(currentNode);
    Node nextSibling = null;
    // The tracer keeps its position between calls, so each pass moves past the blank text found
    // before.
    do
    {
      nextSibling = tracer.getSiblingText();
    } while (nextSibling != null && GEModelQuery.isBlankText(nextSibling));

    return nextSibling;
  }

  /**
   * Find out previous neighbor text node, include:
   * current text node's previous sibling.
   * current text node's parent previous sibling.
   * current text node's child last last-ancestor sibling.
   *
   * @param currentNode
   * @return previous related node
   */
  public static Node findPreviousRelatedNode(Node currentNode)
  {
    TextTracing tracer = new TextBackwardTracing(currentNode);
    return tracer.getSiblingText();
  }

  /**
   * Find out previous no blank neighbor text node, include:
   * current text node's previous sibling.
   * current text node's parent previous sibling.
   * current text node's child last last-ancestor sibling.
   *
   * @param currentNode
   * @return previous no-blank related node
   */
  public static Node findPreviousNoBlankRelatedNode(Node currentNode)
  {
    TextTracing tracer = new TextBackwardTracing(currentNode);
    Node nextSibling = null;
    do
    {
      nextSibling = tracer.getSiblingText();
    } while (nextSibling != null && GEModelQuery.isBlankText(nextSibling));
    return nextSibling;
  }

  /**
   * Detect whether it is the last text node in source line,
   * If there is no following non-blank text node, return true ultimately.
   *
   * @param anchorNode
   * @return check the text is the last text node of the source line
   */
  public static boolean isLastTextInLine(Node anchorNode)
  {
    Node nextSiblingText = findNextNoBlankRelatedNode(anchorNode);
    if (nextSiblingText != null)
    {
      AdjacentValidator validator = new AdjacentValidator(anchorNode, nextSiblingText);
      return !validator.isSameLine();
    } else
    {
      // No following non-blank text counts as the end of the line.
      return true;
    }
  }

  /**
   * Detect whether it is the first text node in HTML source line.
   * If there is no preceding non-blank text node, return true ultimately.
   *
   * @param anchorNode
   * @return detect the text is the first text node of the source line?
   */
  public static boolean isFirstTextInLine(Node anchorNode)
  {
    Node previousSibling = findPreviousNoBlankRelatedNode(anchorNode);
    if (previousSibling != null)
    {
      AdjacentValidator validator = new AdjacentValidator(anchorNode, previousSibling);
      return !validator.isSameLine();
    } else
    {
      // No preceding non-blank text counts as the start of the line.
      return true;
    }
  }

  /**
   * Remove characters when the LinesRemovalRange range located on edge line.
   * Other text edge characters will be kept.
   * Not encode exist 160 space to no-breaking space.
   *
   * @param removalRange
   * @param geController
   */
  public static void removeAtEdges(LinesRemovalRange removalRange, GEController geController)
  {
    IDOMText startLineText = removalRange.getStartLineText();
    IDOMText endLineText = removalRange.getEndLineText();
    int startTextRemovalOffset = removalRange.getStartTextRemovalOffset();
    int endTextRemovalOffset = removalRange.getEndTextRemovalOffset();
    // The length comes from source offsets, so entity references count by their written
    // characters.
    int startLineTextLength = startLineText.getEndOffset() - startLineText.getStartOffset();

    // The start text loses everything from the removal offset to its end, and the end text loses
    // everything from 0 to its removal offset.
    removeCharsWithoutEncoding(startLineText, startTextRemovalOffset, startLineTextLength, geController);
    removeCharsWithoutEncoding(endLineText, 0, endTextRemovalOffset, geController);
  }

  private static void removeCharsWithoutEncoding(Text jsfText, int startOffset, int endOffset, 
          GEController geController)
  {
    // Empty or inverted ranges are skipped, so no zero-length removal reaches the controller.
    if (endOffset > startOffset)
    {
      geController.removeCharsIncludeGEAnsSEWithoutEncoding(jsfText, startOffset, endOffset);
    }
  }
}
