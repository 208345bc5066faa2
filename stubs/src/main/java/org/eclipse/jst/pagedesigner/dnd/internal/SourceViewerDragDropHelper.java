// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dnd.internal;

import org.eclipse.jst.pagedesigner.dom.DOMPosition;
import org.eclipse.jst.pagedesigner.dom.EditModelQuery;
import org.eclipse.jst.pagedesigner.dom.IDOMPosition;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** Places the caret of the source editor for drops, and turns text offsets into DOM positions. */
public final class SourceViewerDragDropHelper
{
  private static final SourceViewerDragDropHelper INSTANCE = new SourceViewerDragDropHelper();

  private SourceViewerDragDropHelper()
  {
  }

  public static SourceViewerDragDropHelper getInstance()
  {
    return INSTANCE;
  }

  /** moves the caret to the character under the display location (the end of the text when none is) */
  public void updateCaret(StructuredTextEditor editor, Point displayLocation)
  {
    StyledText text = editor.getTextViewer().getTextWidget();
    Point local = text.toControl(displayLocation);
    int offset = text.getOffsetAtPoint(local);
    text.setCaretOffset(offset < 0 ? text.getCharCount() : offset);
  }

  /** shows the caret at the offset (widget offset) and returns it */
  public int showCaret(StructuredTextEditor editor, int location)
  {
    StyledText text = editor.getTextViewer().getTextWidget();
    int offset = Math.max(0, Math.min(location, text.getCharCount()));
    text.setCaretOffset(offset);
    text.showSelection();
    return offset;
  }

  /**
   * the DOM position of the text offset in the node: in a text, the character; in an element, the
   * index of the first child that starts at or after the offset (the end when there is none)
   */
  public IDOMPosition findPosition(int offset, Node node)
  {
    if (node == null)
    {
      return null;
    }
    if (node instanceof Text)
    {
      int inText = offset - EditModelQuery.getNodeStartIndex(node);
      int length = ((Text) node).getLength();
      return new DOMPosition(node, Math.max(0, Math.min(inText, length)));
    }
    int index = 0;
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (EditModelQuery.getNodeStartIndex(child) >= offset)
      {
        break;
      }
      index++;
    }
    return new DOMPosition(node, index);
  }
}
