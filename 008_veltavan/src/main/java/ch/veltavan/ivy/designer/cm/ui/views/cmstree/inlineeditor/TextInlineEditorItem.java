/*
 * Provides the single-line text field shown in one language column of a content tree row. On focus
 * loss, Tab or Enter it trims the input, writes it to the row's string content object for the
 * column's locale, and updates the cell. Tab and Shift+Tab move across columns and on to
 * neighbouring string rows. Enter and Shift+Enter move to the same column of the next or previous
 * string row. Both kinds of move ask the composite's editor control to show a new inline editor,
 * and the listener's tabDetail field keeps a key press from also committing through the FocusOut
 * that the move causes.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.inlineeditor;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;

import java.util.Locale;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TextInlineEditorItem extends CoInlineEditorItem
{
  /**
   * Null until createControl runs, so getControl returns null before then.
   */
  private Text text;

  public TextInlineEditorItem(CoInlineEditorComposite composite)
  {
    super(composite);
  }

  @Override
  public Control getControl()
  {
    return text;
  }

  @Override
  public void createControl()
  {
    CoInlineEditorComposite composite = getComposite();
    TreeItem treeItem = composite.getTreeItem();
    int columnIndex = composite.getColumnIndex();
    
    text = new Text(composite, 1073741826);
    // Fills the composite's grid cell in both directions so the field covers the whole cell area.
    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = true;
    text.setLayoutData(data);
    // Starts from the cell's displayed text, not the stored value; selectAll below then lets the
    // first keystroke replace it.
    text.setText(treeItem.getText(columnIndex));

    // One listener serves all three event types and carries this row and column, so commit and
    // navigation start from this cell.
    InlineTextListener inlineWidgetListener = new InlineTextListener(columnIndex, treeItem);
    text.addListener(SWT.FocusOut, inlineWidgetListener);
    text.addListener(SWT.Traverse, inlineWidgetListener);
    text.addListener(SWT.KeyDown, inlineWidgetListener);
    text.selectAll();
    text.setFocus();
  }

  /**
   * Writes only when the trimmed text differs from the stored string, so leaving a field unchanged
   * does not write. The cell text is updated either way: typing '  Hi ' stores and shows 'Hi'. The
   * row's data is cast to ContentObject without a check.
   */
  private void commitStringValue(TreeItem treeItem, int columnIndex, Text textField, Locale locale)
  {
    ContentObject targetObject = (ContentObject) treeItem.getData();
    ContentObjectValue value = targetObject.value().get(locale);
    String content = textField.getText().trim();
    if (!Objects.equals(content, value.read().string()))
    {
      value.write().string(content);
    }

    treeItem.setText(columnIndex, content);
  }

  private final class InlineTextListener implements Listener
  {
    private final int columnIndex;
    private final TreeItem treeItem;
    /**
     * Direction of a key-driven move in progress: 1 forward, -1 backward, SWT.NULL (0) when idle.
     */
    private int tabDetail = SWT.NULL;

    private InlineTextListener(int columnIndex, TreeItem treeItem)
    {
      this.columnIndex = columnIndex;
      this.treeItem = treeItem;
    }

    @Override
    public void handleEvent(Event e)
    {
      if (e.type == SWT.FocusOut)
      {
        // tabDetail is still set while moveToNextValue or moveToNextRow runs, so a FocusOut fired during that move
        // is skipped here instead of committing a second time. It only resets the flag.
        if (tabDetail == SWT.NULL)
        {
          handleFocusOut(e);
        }
        else
        {
          tabDetail = SWT.NULL;
        }
      }      
      else if (e.type == SWT.KeyDown)
      {
        // Only plain Enter or Shift+Enter are handled; any other modifier combination falls
        // through with no effect.
        if (e.character == SWT.CR && (e.stateMask == SWT.NULL || e.stateMask == SWT.SHIFT))
        {
          // Cancels the key's default handling. tabDetail is set only to mark a move in progress
          // and is cleared afterwards here, because the Enter path in handleFocusOut moves rows
          // without resetting it.
          e.doit = false;
          tabDetail = 1;
          handleFocusOut(e);
          tabDetail = SWT.NULL;
        }
      }
      else if (e.type == SWT.Traverse)
      {

        // Escape's traversal is cancelled, and nothing is committed on this path.
        if (e.detail == SWT.TRAVERSE_ESCAPE)
        {
          e.doit = false;
        }
        else if (e.character == '\t')
        {
          // Tab gives +1 and Shift+Tab gives -1; Tab with any other modifier is not handled here.
          if (e.stateMask == SWT.NULL)
          {
            tabDetail = 1;
            handleFocusOut(e);
          }
          else if (e.stateMask == SWT.SHIFT)
          {
            tabDetail = -1;
            handleFocusOut(e);
          }
        }
      }
    }

    /**
     * Commits first, then navigates. A KeyDown (Enter) moves rows in the same column, and any
     * other event moves to the next value when tabDetail is set. A plain FocusOut arrives with
     * tabDetail at SWT.NULL, so it only commits.
     */
    private void handleFocusOut(Event e)
    {
      TreeColumn column = getComposite().getTree().getColumn(columnIndex);
      // Only columns that carry a Locale under the 'lang' key are committed; for other columns
      // nothing is written but navigation still runs.
      Locale locale = (Locale) column.getData("lang");
      if (locale != null)
      {
        commitStringValue(treeItem, columnIndex, (Text)e.widget, locale);
      }

      if (e.type == SWT.KeyDown)
      {
        if (e.character == SWT.CR)
        {
          if (e.stateMask == SWT.NULL)
          {
            moveToNextRow(treeItem, columnIndex, 1);
          
          }
          else if (e.stateMask == SWT.SHIFT)
          {
            moveToNextRow(treeItem, columnIndex, -1);
          }
        }
      }
      else
      {
        if (tabDetail != SWT.NULL)
        {
          moveToNextValue(treeItem, columnIndex, tabDetail);
          tabDetail = SWT.NULL;
        }
      }
    }
  }
  
  /**
   * Moves one column in the given direction within columns 1 to getColumnCount()-1; column 0 is
   * never a target. Past the edge it searches the siblings of treeItem for the next string row,
   * landing on its first column going forward or its last going back. Example: with 4 columns, Tab
   * on column 3 of row 2 skips a non-string row 3 and opens row 4 at column 1. If no string
   * sibling remains, nothing is opened.
   */
  private void moveToNextValue(TreeItem treeItem, int columnIndex, int direction)
  {
    Tree tree = treeItem.getParent();
    TreeItem parentItem = treeItem.getParentItem();
    
    TreeItem newTreeItem = treeItem;
    int newColumnIndex = columnIndex + direction;
    
    boolean stop = false;
    while(!stop)
    {
      if(isInBounds(newColumnIndex, 1, tree.getColumnCount()-1))
      {
        stop = true;
        newTreeItem.getParent().setSelection(newTreeItem);
        getComposite().getEditorControl().showInlineEditor(newTreeItem, newColumnIndex);
      }
      
      if(!stop)
      {
        // The sibling index is counted from the starting item. Once a string row is found, the new
        // column is tested again by the outer loop on its next pass.
        int itemIndex = parentItem.indexOf(treeItem) + direction;
        while(isInBounds(itemIndex, 0, parentItem.getItems().length-1))
        {
          newTreeItem = parentItem.getItem(itemIndex);
          if(!isStringType(newTreeItem))
          {
            itemIndex+=direction;
          }
          else
          {
            if (direction > 0)
            {
              newColumnIndex = 1;
            }
            else if (direction < 0)
            {
              newColumnIndex = tree.getColumnCount()-1;
            }
            else
            {
              newColumnIndex = columnIndex;
            }
            break;
          }
        }
        
        // No string sibling was found in this direction, so the loop ends without opening an
        // editor.
        if(!isInBounds(itemIndex, 0, parentItem.getItems().length-1))
        {
          stop = true;
        }
      }
    }
  }
  
  /**
   * Both bounds are inclusive.
   */
  private boolean isInBounds(int index, int startBound, int endBound)
  {
    if(index >= startBound && index <= endBound)
    {
      return true;
    }
    
    return false;
  }

  /**
   * True only for rows whose data is a ContentObject of type STRING. Folders, other types and rows
   * holding other data are skipped by both navigation methods.
   */
  private boolean isStringType(TreeItem newTreeItem)
  {
    if(newTreeItem.getData() instanceof ContentObject)
    {
      ContentObject co = (ContentObject) newTreeItem.getData();
      if(co.meta().contentObjectType() == ContentObjectType.STRING)
      {
        return true;
      }
      return false;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Keeps the same column and walks siblings under the same parent item, skipping non-string rows;
   * past the first or last sibling nothing happens. Example: with siblings [A string, B folder, C
   * string], Enter on A opens C.
   */
  private void moveToNextRow(TreeItem treeItem, int columnIndex, int direction)
  {
    TreeItem parentItem = treeItem.getParentItem();
    int nextItemIndex = parentItem.indexOf(treeItem);
      
    nextItemIndex += direction;

    while(nextItemIndex >= 0 && nextItemIndex < parentItem.getItems().length)
    {
      TreeItem newItem = parentItem.getItem(nextItemIndex);
      if(isStringType(newItem))
      {
        TreeItem selectedItem = newItem;
        treeItem.getParent().setSelection(selectedItem);
        getComposite().getEditorControl().showInlineEditor(selectedItem, columnIndex);
        break;
      }
      nextItemIndex += direction;
    }
  }
}
