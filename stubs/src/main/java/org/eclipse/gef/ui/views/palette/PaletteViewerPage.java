// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.ui.views.palette;

import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.Page;

/** The page of the palette view: a tree of the palette's drawers and entries. */
public class PaletteViewerPage extends Page
{
  private final PaletteViewerProvider provider;
  private PaletteViewer viewer;
  private Tree tree;

  public PaletteViewerPage(PaletteViewerProvider provider)
  {
    this.provider = provider;
  }

  @Override
  public void createControl(Composite parent)
  {
    viewer = provider.createPaletteViewer();
    // Unlike GEF, whose palette page shows the palette viewer's own graphical control, this stub
    // shows a plain SWT tree filled once from the root at this point, so entries added, removed or
    // hidden later do not appear in it.
    tree = new Tree(parent, SWT.SINGLE);
    PaletteRoot root = viewer.getPaletteRoot();
    if (root != null)
    {
      fill(null, root);
    }
    tree.addListener(SWT.Selection, event ->
    {
      if (event.item != null && event.item.getData() instanceof ToolEntry tool)
      {
        viewer.setActiveTool(tool);
      }
    });
    if (!viewer.getDragSourceListeners().isEmpty())
    {
      DragSource dragSource = new DragSource(tree, DND.DROP_COPY | DND.DROP_MOVE);
      dragSource.setTransfer(viewer.getDragSourceListeners().stream().map(TransferDragSourceListener::getTransfer).distinct().toArray(Transfer[]::new));
      viewer.getDragSourceListeners().forEach(dragSource::addDragListener);
    }
  }

  private void fill(TreeItem parentItem, PaletteContainer container)
  {
    for (PaletteEntry entry : container.getChildren())
    {
      if (!entry.isVisible())
      {
        continue;
      }
      TreeItem item = parentItem == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parentItem, SWT.NONE);
      item.setText(entry.getLabel() == null ? "" : entry.getLabel());
      item.setData(entry);
      if (entry instanceof PaletteContainer child)
      {
        fill(item, child);
      }
    }
  }

  public PaletteViewer getPaletteViewer()
  {
    return viewer;
  }

  @Override
  public Control getControl()
  {
    return tree;
  }

  @Override
  public void setFocus()
  {
    if (tree != null && !tree.isDisposed())
    {
      tree.setFocus();
    }
  }
}
