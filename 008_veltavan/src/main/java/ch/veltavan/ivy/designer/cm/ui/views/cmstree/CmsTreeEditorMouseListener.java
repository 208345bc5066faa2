/*
 * Opens an inline editor on a tree cell when the left mouse button is released over an item with
 * no modifier key held. The mouse-up handler finds the item under the pointer and maps the
 * pointer's x coordinate to a column index. It then passes both to the inline editor control,
 * which wraps the TreeEditor given to the constructor.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.designer.cm.ui.views.cmstree.inlineeditor.CmsTreeInlineEditorControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class CmsTreeEditorMouseListener extends MouseAdapter
{
  private final CmsTreeInlineEditorControl editorControl;

  public CmsTreeEditorMouseListener(TreeEditor editor)
  {
    editorControl = new CmsTreeInlineEditorControl(editor);
  }

  @Override
  public void mouseUp(MouseEvent e)
  {
    // Masking with MODIFIER_MASK rejects clicks made while Ctrl, Shift, Alt or Command is held, so
    // those clicks keep their normal selection behaviour and open no editor.
    boolean leftClick = (e.stateMask & SWT.MODIFIER_MASK) == 0 && e.button == 1;
    if (leftClick && e.widget instanceof Tree)
    {
      Tree tree = (Tree) e.widget;
      // The disposal check comes before any item lookup, so nothing is queried on a widget that is
      // already gone.
      if (!e.widget.isDisposed())
      {
        TreeItem treeItem = tree.getItem(new Point(e.x, e.y));
        if (treeItem != null)
        {
          int columnIndex = getColumn(tree, e.x);
          editorControl.showInlineEditor(treeItem, columnIndex);
        }
      }
    }
  }

  /**
   * Walks the columns from left to right and adds up their widths until the x position falls
   * inside one. For example, widths 100 and 80 with x = 130 give index 1. An x beyond the last
   * column, or a tree with no columns, gives 0.
   */
  private int getColumn(Tree tree, int xPos)
  {
    int result = 0;

    int x = 0;
    int index = 0;
    for (TreeColumn column : tree.getColumns())
    {
      if ((xPos >= x) && (xPos < x + column.getWidth()))
      {
        result = index;
        break;
      }
      x += column.getWidth();
      index++;
    }
    return result;
  }
}
