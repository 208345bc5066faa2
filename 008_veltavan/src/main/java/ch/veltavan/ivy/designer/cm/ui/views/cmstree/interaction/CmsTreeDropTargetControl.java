/*
 * Makes the content tree accept files dragged in from outside. While a drag hovers, the row under
 * the pointer is selected; when the drag leaves, the earlier selection is restored. On drop, the
 * add-from-file action opens for that row's content object or for the system's root. The
 * constructor creates the DropTarget on the tree composite, but init must run before any drop,
 * because it registers the file transfer type and the listener, and drop reads fFileTransfer.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.interaction;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.AddContentObjectsFromFileImpl;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeComposite;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CmsTreeDropTargetControl
{

  private final CmsTreeComposite fTreeComposite;
  private final CmsTreeCoActionManager fActionManager;
  /**
   * Set only by init, and read by drop.
   */
  private FileTransfer fFileTransfer;

  private final DropTarget fDropTarget;

  public DropTarget getDropTarget()
  {
    return fDropTarget;
  }

  public CmsTreeDropTargetControl(CmsTreeComposite treeComposite, CmsTreeCoActionManager actionManager)
  {
    fDropTarget = new DropTarget(treeComposite, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
    fTreeComposite = treeComposite;
    fActionManager = actionManager;
  }

  public void init()
  {
    fFileTransfer = FileTransfer.getInstance();
    fDropTarget.setTransfer(new Transfer[] {fFileTransfer});
    fDropTarget.addDropListener(new CmsTreeDropTargetListener());
  }

  class CmsTreeDropTargetListener extends DropTargetAdapter
  {
    /**
     * Selection captured at dragEnter so dragLeave can put it back; drop replaces it with the
     * dropped-on row.
     */
    private TreeItem[] fSelectedItems;

    @Override
    public void dragEnter(DropTargetEvent event)
    {
      super.dragEnter(event);
      fSelectedItems = fTreeComposite.getTree().getSelection();
    }

    @Override
    public void dragOver(DropTargetEvent event)
    {
      super.dragOver(event);

      // Runs repeatedly while hovering; selectTreeItem changes and redraws the selection only when
      // the row is not already selected.
      TreeItem treeItem = getFocusedTreeItem(event);
      selectTreeItem(treeItem);
    }

    private void selectTreeItem(TreeItem treeItem)
    {
      boolean selected = isTreeItemSelected(treeItem);
      if (!selected)
      {
        fTreeComposite.getTree().setSelection(treeItem);
        fTreeComposite.getTree().redraw();
      }
    }

    /**
     * Resets the selection to treeItems only when at least one of them is missing from it, so an
     * unchanged selection is not redrawn.
     */
    private void selectTreeItems(TreeItem[] treeItems)
    {
      TreeItem[] selection = fTreeComposite.getTree().getSelection();
      for (TreeItem treeItem : treeItems)
      {
        if (!ArrayUtils.contains(selection, treeItem))
        {
          fTreeComposite.getTree().setSelection(treeItems);
          fTreeComposite.getTree().redraw();
          break;
        }
      }
    }

    /**
     * A null item counts as selected, so hovering over empty space leaves the selection as it is.
     */
    private boolean isTreeItemSelected(TreeItem treeItem)
    {
      if (treeItem != null && !ArrayUtils.contains(fTreeComposite.getTree().getSelection(), treeItem))
      {
        return false;
      }
      return true;
    }

    @Override
    public void dragLeave(DropTargetEvent event)
    {
      super.dragLeave(event);
      // SWT also calls dragLeave just before data is dropped, so the original selection is
      // restored first and drop may then select its target row.
      selectTreeItems(fSelectedItems);
    }

    @Override
    public void drop(DropTargetEvent event)
    {
      super.drop(event);
      if (fFileTransfer.isSupportedType(event.currentDataType))
      {
        TreeItem treeItem = getFocusedTreeItem(event);
        if (treeItem != null)
        {
          ContentObject parentContentObject = getParentContentObject(treeItem.getData());
          if (parentContentObject != null)
          {
            
            // Making the dropped-on row the remembered selection means a later dragLeave restores
            // that row rather than the old selection.
            fSelectedItems = new TreeItem[] {treeItem};
            selectTreeItems(fSelectedItems);

            // FileTransfer data is an array of file paths; it is read here and captured by the
            // runnable below.
            String[] files = (String[]) event.data;
            // The add dialog is started through asyncExec rather than inside the drop callback
            // itself.
            new SwtRunnable()
            {
              @Override
              public void run()
              {
                openAddCoDialog(files, parentContentObject);
              }
            }.asyncExec();
          }
        }
      }
    }

    private void openAddCoDialog(String[] filePaths, ContentObject parentContentObject)
    {
      AddContentObjectsFromFileImpl impl = new AddContentObjectsFromFileImpl(parentContentObject, fActionManager);
      impl.getFilePaths().addAll(List.of(filePaths));
      impl.run();
    }

    private TreeItem getFocusedTreeItem(DropTargetEvent event)
    {
      // DropTargetEvent x and y are display coordinates, so they are mapped into tree coordinates
      // before the hit test; getItem returns null when no row is under the pointer.
      Point pt = fTreeComposite.getDisplay().map(null, fTreeComposite.getTree(), event.x, event.y);
      Tree tree = fTreeComposite.getTree();
      return tree.getItem(pt);
    }

    /**
     * A content object yields itself and a content management system yields its root, but only
     * when its project is not immutable. Any other data yields null, and drop then ignores the
     * files.
     */
    private ContentObject getParentContentObject(Object treeItemData)
    {
      if (treeItemData instanceof ContentObject co && !CmsHelper.isProjectImmutable(co))
      {
        return co;
      }

      if (treeItemData instanceof IContentManagementSystem cms && !CmsHelper.isProjectImmutable(cms))
      {
        return cms.root();
      }

      return null;
    }
  }
}
