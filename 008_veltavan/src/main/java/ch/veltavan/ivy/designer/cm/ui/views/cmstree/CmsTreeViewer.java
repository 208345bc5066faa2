/*
 * Configures the filterable tree viewer for the content tree. It sets a content provider and a
 * decorated label provider, and a sorter that follows the tree's sort direction. Its input is the
 * list of current CMS, and it adds the hand-made double-click mouse adapter. Selection changes are
 * forwarded to the tree control. The overrides guard selection and child lookups against a
 * disposed tree, returning empty results instead of touching dead widgets.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.designer.cm.ui.views.cmstree.provider.CmsTreeContentProvider;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.provider.CmsTreeLabelProvider;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.provider.TableDecoratingLabelProvider;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.sorter.CmsTreeViewerSorter;
import ch.veltavan.ivy.guiComponents.swt.FilterableContentTreeViewer;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

public final class CmsTreeViewer extends FilterableContentTreeViewer
{
  CmsTreeViewer(final CmsTreeControl treeControl)
  {
    super(treeControl.getCmsTreeComposite().getTree());
    CmsTreeLabelProvider labelProvider = new CmsTreeLabelProvider(getTree());
    setContentProvider(new CmsTreeContentProvider());
    // The wrapper lets workbench decorators add their overlays to the plain labels.
    setLabelProvider(new TableDecoratingLabelProvider(labelProvider, PlatformUI.getWorkbench().getDecoratorManager()));
    setInput(treeControl.getListOfCurrentCMS());
    // The sort direction is read through a method reference on each comparison, so the sorter
    // follows header direction changes without being rebuilt.
    setComparator(new CmsTreeViewerSorter(getTree()::getSortDirection));
    getTree().addMouseListener(new CmsTreeMouseAdapter(this, treeControl));
    // Every selection change is copied into the tree control, which keeps the view's current
    // selection.
    addSelectionChangedListener(event -> treeControl.setSelection(event.getSelection()));
  }

  @Override
  public ISelection getSelection()
  {
    if (!getTree().isDisposed())
    {
      return super.getSelection();
    }
    else
    {
      // After disposal, callers get an empty selection rather than an error from the widget.
      return TreeSelection.EMPTY;
    }
  }

  @Override
  protected void setSelection(List<Item> items)
  {
    if (!getTree().isDisposed())
    {
      super.setSelection(items);
    }
  }

  @Override
  protected int getItemCount(Control widget)
  {
    // If a refresh reaches a disposed widget, reporting zero items makes the viewer treat that
    // node as empty.
    if (widget.isDisposed())
    {
      return 0;
    }
    return super.getItemCount(widget);
  }

  @Override
  protected Item[] getChildren(Widget o)
  {
    // An empty array makes a disposed node look childless, so the viewer walks no further.
    if (o.isDisposed())
    {
      return new Item[0];
    }
    return super.getChildren(o);
  }

  /**
   * Acts only on the first selected item, and does nothing when nothing is selected.
   */
  public void toggleExpansionOfSelectedItem()
  {
    TreeItem[] selections = getTree().getSelection();
    if (selections != null && selections.length > 0)
    {
      setExpandedState(selections[0].getData(), !selections[0].getExpanded());
    }
  }

}
