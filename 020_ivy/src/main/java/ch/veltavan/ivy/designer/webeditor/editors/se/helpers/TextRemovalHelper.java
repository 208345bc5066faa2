package ch.veltavan.ivy.designer.webeditor.editors.se.helpers;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.document.TextImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

public final class TextRemovalHelper {

  private TextRemovalHelper() {
    // Single instance
  }

  /**
   * Check if there are only blank(s) between the start and end offsets of the given node to its start line and end line.
   * @param seNode the node that need to check.
   * @return true/false
   */
  public static boolean hasTwoBlankTextsFromStartToEndLineOfSENode(Node seNode) {
    if (seNode instanceof IDOMNode) {
      IDOMNode seDOMNode = (IDOMNode) seNode;
      IStructuredDocument sourceDocument = seDOMNode.getStructuredDocument();
      int startOffset = seDOMNode.getStartOffset();
      int endOffset = seDOMNode.getEndOffset();
      // retrieve the offset of the first and last line of this node
      int[] offsetPair = getOffsetPairOfStartAndEndLine(sourceDocument, startOffset, endOffset);
      if (offsetPair != null) {
        try {
          // Covers the text from the start of the first line up to the node, and from the node's
          // end to the end of the last line. The last part includes the line delimiter, which
          // counts as blank.
          String leftString = sourceDocument.get(offsetPair[0], startOffset - offsetPair[0]);
          String rightString = sourceDocument.get(endOffset, offsetPair[1] - endOffset);
          if (StringUtils.isBlank(leftString) && StringUtils.isBlank(rightString)) {
            return true;
          }
        } catch (BadLocationException e) {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Remove the lines which this node occupies from the document.
   * The offsets include line-breaks and indents.
   * @param seNode the Node need to remove.
   * 
   */
  public static void removeLinesContainNode(Node seNode) {
    if (seNode instanceof IDOMNode) {
      IDOMNode seDOMNode = (IDOMNode) seNode;
      IStructuredDocument sourceDocument = seDOMNode.getStructuredDocument();
      // retrieve the offset of the first and last line of this node
      int[] offsetPair = getOffsetPairOfStartAndEndLine(sourceDocument, seDOMNode.getStartOffset(), seDOMNode.getEndOffset());
      if (offsetPair != null) {
        try {
          // Deletes whole lines including the last line's delimiter, so no empty line is left
          // behind.
          sourceDocument.replace(offsetPair[0], offsetPair[1] - offsetPair[0], StringUtils.EMPTY);
        } catch (BadLocationException e) {
          // the offsetPair is not correct; the removal is skipped.
        }
      }
    }
  }

  /**
   * Return an object contains offsets and nodes of the start and end lines of the selected node.
   * @return {@link LinesRemovalRange}
   */
  public static LinesRemovalRange createLinesRemovalRange(IDOMNode seDomNode) {
    // seDomNode must not be null.
    IStructuredDocument sourceDocument = seDomNode.getStructuredDocument();
    // retrieve the offset of the first and last line of this node
    int[] offsetPair = getOffsetPairOfStartAndEndLine(sourceDocument, seDomNode.getStartOffset(), seDomNode.getEndOffset());
    if (offsetPair == null) {
      return null;
    }
    Node startNode = seDomNode.getPreviousSibling();
    Node endNode = seDomNode.getNextSibling();
    // if the text of this node doesn't start or end at line's start/end => the start/end node should be a Text.
    boolean isValidStartNode = startNode instanceof TextImpl
      && offsetPair[0] >= ((IDOMNode) startNode).getStartOffset() && offsetPair[0] <= ((IDOMNode) startNode).getEndOffset();
    boolean isValidEndNode = endNode instanceof TextImpl
      && offsetPair[1] >= ((IDOMNode) endNode).getStartOffset() && offsetPair[1] <= ((IDOMNode) endNode).getEndOffset();
    if (isValidStartNode && isValidEndNode) {
      // the start offset of removal text should be calculated from start node  
      int offsetStartNode = offsetPair[0] - ((TextImpl) startNode).getStartOffset();
      // the end offset of removal text should be calculated from end node 
      int offsetEndNode = offsetPair[1] - ((TextImpl) endNode).getStartOffset();
      // create the object
      LinesRemovalRange removalRange = new LinesRemovalRange(
        (TextImpl) startNode, (TextImpl) endNode, offsetStartNode, offsetEndNode);
      return removalRange;
    }
    return null;
  }

  /**Return offsets of start line and end line contain start and end offset
   * 
   * @param sourceDocument
   * @param startNodeOffet
   * @param endNodeOffset
   * @return offsetPair of start and end line
   */
  private static int[] getOffsetPairOfStartAndEndLine(IStructuredDocument sourceDocument, int startNodeOffet, int endNodeOffset) {
    int[] offsetPair = new int[2];
    // retrieve index of lines
    int startLine = sourceDocument.getLineOfOffset(startNodeOffet);
    int endLine = sourceDocument.getLineOfOffset(endNodeOffset);
    // init the offset for start and end line
    int startOffsetStartLine = 0;
    int endOffsetEndLine = 0;
    try {
      startOffsetStartLine = sourceDocument.getLineOffset(startLine);
      // getLineLength includes the line delimiter, so the end lies after the line break. On a last
      // line without a delimiter it is the document end.
      endOffsetEndLine = sourceDocument.getLineOffset(endLine) + sourceDocument.getLineLength(endLine);
    } catch (BadLocationException e) {
      return null;
    }
    offsetPair[0] = startOffsetStartLine;
    offsetPair[1] = endOffsetEndLine;
    return offsetPair;
  }
}
