/*
 * Acts as the parent widget that CmsTreeInlineEditorControl places over one tree cell, and records
 * which item, column, language and content object that cell belongs to. The controller creates it
 * and then calls createItem, which stores the editor item and has it build its control inside this
 * composite. Editor items read the cell context back through the protected getters.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.inlineeditor;

import ch.veltavan.ivy.cm.ContentObject;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Composite to edit the column of the table
 */
public class CoInlineEditorComposite extends Composite
{

  private final Tree tree;
  private final TreeItem treeItem;
  private final int columnIndex;
  private final Locale columnLocale;
  private final ContentObject contentObject;
  private final CmsTreeInlineEditorControl editorControl;
  private CoInlineEditorItem item;

  /**
   * The composite decorator for the control popup which is shown when clicking inside a table's cell.
   *
   * @param treeItem
   * @param columnIndex
   * @param editorControl
   */
  public CoInlineEditorComposite(TreeItem treeItem, int columnIndex, CmsTreeInlineEditorControl editorControl)
  {
    // The tree itself is the parent, so the composite floats over the tree and TreeEditor can
    // position it on the cell.
    super(treeItem.getParent(), SWT.TRANSPARENT);
    GridLayout layout = new GridLayout(1, false);
    // All spacing and margins are zero so the single child control fills the cell area completely.
    layout.verticalSpacing = 0;
    layout.horizontalSpacing = 0;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);

    this.tree = treeItem.getParent();
    this.treeItem = treeItem;
    this.columnIndex = columnIndex;
    // Each value column stores its Locale under "lang"; a column without it leaves columnLocale
    // null.
    this.columnLocale = (Locale)getTree().getColumn(columnIndex).getData("lang");

    // The cast expects the item data to be a ContentObject, which showInlineEditor checks before
    // building this composite.
    this.contentObject = (ContentObject) getTreeItem().getData();
    this.editorControl = editorControl;
  }

  public CmsTreeInlineEditorControl getEditorControl()
  {
    return editorControl;
  }
  
  public void createItem(CoInlineEditorItem editorItem)
  {
    // A null item is stored but builds no control, leaving the composite empty.
    this.item = editorItem;
    if (item != null)
    {
      item.createControl();      
    }
  }
  
  protected Tree getTree()
  {
    return tree;
  }
  
  protected TreeItem getTreeItem()
  {
    return treeItem;
  }
  
  protected int getColumnIndex()
  {
    return columnIndex;
  }
  
  protected ContentObject getContentObject()
  {
    return contentObject;
  }

  protected Locale getColumnLocale()
  {
    return columnLocale;
  }

}
