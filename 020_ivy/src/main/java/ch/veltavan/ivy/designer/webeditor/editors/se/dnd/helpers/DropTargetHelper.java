/*
 * Turns a raw drop offset in the source editor's structured model into an offset where inserted
 * content will not split markup. getValidLocation finds the DOM node at the offset and snaps the
 * offset according to that node. Inside a text node, an offset that falls in a character or entity
 * reference moves to the nearer edge of that reference. Inside any other node, an offset strictly
 * within the start-tag or end-tag span reported by EditModelQuery moves to the nearer edge of that
 * span. The snapped offset is then mapped to a body insert location, which is used instead when it
 * is positive. The singleton is created lazily and has no instance state.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.dnd.helpers;

import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;

import org.eclipse.jst.pagedesigner.dnd.internal.SourceViewerDragDropHelper;
import org.eclipse.jst.pagedesigner.dom.EditModelQuery;
import org.eclipse.jst.pagedesigner.dom.IDOMPosition;
import org.eclipse.jst.pagedesigner.utils.BodyHelper;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.w3c.dom.Node;

/**
 * Helper class for drag and drop operations, which resolves valid drop
 * positions in the source of document models
 */
public final class DropTargetHelper
{
  private static DropTargetHelper instance;

  /**
   * @return singleton instance of this helper 
   */
  public static DropTargetHelper getInstance()
  {
    // Created on the first call; every later call reuses the same object.
    if (instance == null)
    {
      instance = new DropTargetHelper();
    }
    return instance;
  }
  
  /**
   * Returns the nearest valid location for the given offset (drop location),
   * moving it out of tags and entity references.
   * 
   * After that location is found, the corresponding insert location in the body is looked up;
   * if none is found, the raw location is returned.
   * 
   * @param textEditor
   * @param locationOffset Suspect drop location 
   * @return The location of nearest working index
   */
  public int getValidLocation(SourceEditor textEditor, int locationOffset)
  {
    // A missing editor, or no node at the offset, yields 0 (the document start) instead of an
    // error.
    if (textEditor == null)
    {
      return 0;
    }
    final Node node = getCaretNode(textEditor, locationOffset);

    if (node == null)
    {
      return 0;
    }

    int rawLocation = 0;
    // Text nodes use the reference rule and every other node type uses the tag rule; the tag rule
    // leaves offsets outside both tag spans unchanged.
    if (node.getNodeType() == Node.TEXT_NODE)
    {
      rawLocation = CaretLocationInText.calculate(node, locationOffset);
    }
    else
    {
      rawLocation = CaretLocationInTag.calculate(node, locationOffset);
    }
    
    // The snapped offset is turned into a DOM position relative to node, and that position is then
    // moved to where body content may be inserted.
    final IDOMPosition position = SourceViewerDragDropHelper.getInstance().findPosition(rawLocation, node);
    /*
     * validate the position to ensure it is valid for drop.
     */
    final IDOMPosition bodyInsertPosition = BodyHelper.findBodyInsertLocation(position);
    final int inBodyLocation = EditModelQuery.getIndexedRegionLocation(bodyInsertPosition);
    
    // A result of 0 or less counts as no usable body location, so the snapped offset is kept. For
    // example, raw 120 with body location 0 returns 120, while raw 120 with body location 135
    // returns 135.
    if(inBodyLocation <= 0)
    {
      return rawLocation;
    }
    else
    {
      return inBodyLocation;
    }
  }

  /**
   * Returns null when the editor has no model or when the region found is not a DOM Node.
   */
  private Node getCaretNode(SourceEditor textEditor, int pos)
  {
    final IStructuredModel model = textEditor.getSourceEditorModel();
    if (model == null)
    {
      return null;
    }

    IndexedRegion inode = model.getIndexedRegion(pos);
    // When no region covers pos, such as an offset just past the last region, the region of the
    // preceding character is used instead.
    if (inode == null)
    {
      inode = model.getIndexedRegion(pos - 1);
    }

    return inode instanceof Node ? (Node) inode : null;
  }

  /**
   * Keeps the node only if it is an IDOMText; otherwise fContainer stays null and doCalculate
   * returns 0.
   */
  private static final class CaretLocationInText
  {
    private IDOMNode fContainer;

    private CaretLocationInText(Node node)
    {
      if (node instanceof IDOMText)
      {
        fContainer = (IDOMNode) node;
      }
    }

    public static int calculate(Node node, int offset)
    {
      return new CaretLocationInText(node).doCalculate(offset);
    }

    private int doCalculate(int offset)
    {
      if (this.fContainer == null)
      {
        return 0;
      }

      // Walks the text node's document regions in order and stops at the first region whose end
      // reaches the offset, which is the region containing it. An offset beyond all regions snaps
      // to the node's end offset.
      for (IStructuredDocumentRegion currentRegion = this.fContainer.getFirstStructuredDocumentRegion(); currentRegion != null; currentRegion = currentRegion.getNext())
      {
        if (currentRegion.getEnd() >= offset)
        {
          return getEntityOffset(currentRegion, offset);
        }
      }

      return this.fContainer.getEndOffset();
    }

    private int getEntityOffset(IStructuredDocumentRegion currentRegion, int offset)
    {
      boolean isEntityOrCharReference = "XML_CHAR_REFERENCE".equals(currentRegion.getType()) || "XML_ENTITY_REFERENCE".equals(currentRegion.getType());
      if (isEntityOrCharReference)
      {
        // Example: a reference spanning 10..16 has center 13, so offset 12 snaps to 10 and offsets
        // 13 through 16 snap to 16. Any other region type returns the offset unchanged.
        int center = (currentRegion.getStartOffset() + currentRegion.getEndOffset()) / 2;
        if (offset >= center)
        {
          return currentRegion.getEndOffset();
        }
        else
        {
          return currentRegion.getStartOffset();
        }

      }
      return offset;
    }
  }

  /**
   * The four indexes are read once in the constructor, so each calculation uses a snapshot of the
   * node's boundaries.
   */
  private static final class CaretLocationInTag
  {
    private final int openTagStartIndex, openTagEndIndex, closeTagStartIndex, closeTagEndIndex;

    private CaretLocationInTag(Node node)
    {
      openTagStartIndex = EditModelQuery.getNodeStartIndex(node);
      openTagEndIndex = EditModelQuery.getNodeStartNameEndIndex(node);
      closeTagStartIndex = EditModelQuery.getNodeEndNameStartIndex(node);
      closeTagEndIndex = EditModelQuery.getNodeEndIndex(node);
    }

    public static int calculate(Node node, int location)
    {
      return new CaretLocationInTag(node).doCalculate(location);
    }

    /**
     * The start-tag span is checked before the end-tag span. The edges themselves, and offsets
     * between the tags, pass through unchanged.
     */
    int doCalculate(int location)
    {
      if (inOpenTag(location))
      {
        return getClosestEdgeOfTag(openTagStartIndex, openTagEndIndex, location);
      }
      if (inCloseTag(location))
      {
        return getClosestEdgeOfTag(closeTagStartIndex, closeTagEndIndex, location);
      }
      return location;
    }

    private boolean inFirstHalf(int start, int end, int current)
    {
      // Integer division rounds the midpoint down. For span 4..9 the midpoint is 6, so 5 snaps to
      // 4 and 6 snaps to 9.
      if (((start + end) / 2) > current)
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    private int getClosestEdgeOfTag(int start, int end, int location)
    {
      if (inFirstHalf(start, end, location))
      {
        return start;
      }
      else
      {
        return end;
      }
    }

    private boolean inCloseTag(int location)
    {
      // The comparisons are strict because an offset equal to a boundary is already a tag edge and
      // needs no snapping.
      if (closeTagStartIndex < location && closeTagEndIndex > location)
      {
        return true;
      }
      return false;
    }

    private boolean inOpenTag(int location)
    {
      if (openTagStartIndex < location && openTagEndIndex > location)
      {
        return true;
      }
      return false;
    }
  }

}
