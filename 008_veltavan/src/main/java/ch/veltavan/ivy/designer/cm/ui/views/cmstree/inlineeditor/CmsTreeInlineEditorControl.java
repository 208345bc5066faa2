package ch.veltavan.ivy.designer.cm.ui.views.cmstree.inlineeditor;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * control to edit the column
 */
public final class CmsTreeInlineEditorControl
{

  private final TreeEditor treeEditor;
  private CoInlineEditorComposite inlineEditor;

  /**
   * Create a control to handle the editing of a cell
   *
   * @param treeEditor
   */
  public CmsTreeInlineEditorControl(TreeEditor treeEditor)
  {
    this.treeEditor = treeEditor;
  }

  /**
   * Call this to display a cell editor at the specified location
   *
   * @param treeItem the edit selected tree item
   * @param columnIndex the edit selected column index
   */
  public synchronized void showInlineEditor(TreeItem treeItem, int columnIndex)
  {
    // Only one editor exists at a time. The previous one is disposed even when the checks below
    // end up opening no new editor.
    if (inlineEditor != null)
    { // an active editor is still active -> dispose it before to create a
      // new one
      inlineEditor.dispose();
      inlineEditor = null;
    }

    Tree tree = treeItem.getParent();

    // Column 0 is never editable, and the index must name an existing column.
    if (columnIndex < 1 || columnIndex >= tree.getColumnCount())
    {
      return;
    }

    // decide to display an editor or not
    if (!(treeItem.getData() instanceof ContentObject))
    {
      return;
    }

    ContentObject contentObject = (ContentObject) treeItem.getData();
    // Don't open an editor on immutable (locked) projects
    if (CmsHelper.isProjectImmutable(contentObject))
    {
      return;
    }

    ContentObjectType type = contentObject.meta().contentObjectType();
    // item() also assigns inlineEditor as a side effect. A null result means the type has no
    // inline editor, and inlineEditor then stays null.
    CoInlineEditorItem item = item(treeItem, columnIndex, type);
    if (item == null)
    {
      return;
    }
    // The control must exist before setEditor and the size computation below.
    inlineEditor.createItem(item);

    treeEditor.setEditor(inlineEditor, treeItem, columnIndex);
    treeEditor.horizontalAlignment = SWT.RIGHT;
    treeEditor.grabVertical = true;
    // Runs after createItem so computeSize sees the child control. String editors fill the cell
    // width; other editors keep their preferred width, aligned to the right.
    horizontal(type == ContentObjectType.STRING);

    treeEditor.layout();
  }

  private CoInlineEditorItem item(TreeItem treeItem, int columnIndex, ContentObjectType type)
  {
    if (type == ContentObjectType.STRING)
    {
      inlineEditor = new CoInlineEditorComposite(treeItem, columnIndex, this);
      return new TextInlineEditorItem(inlineEditor);
    }
    if (type == ContentObjectType.FILE)
    {
      inlineEditor = new CoInlineEditorComposite(treeItem, columnIndex, this);
      return new ImportButtonInlineEditorItem(inlineEditor);
    }
    return null;
  }
  
  private void horizontal(boolean grabHorizontal)
  {
    treeEditor.grabHorizontal = grabHorizontal;
    if (!grabHorizontal)
    {
      treeEditor.minimumWidth = inlineEditor.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    }
  }
}
