// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.dnd;

import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

/**
 * Drags palette entries: the entry selected in the palette (its active tool) is put into the
 * {@link TemplateTransfer} while the drag lasts.
 */
public class TemplateTransferDragSourceListener implements TransferDragSourceListener
{
  private final PaletteViewer viewer;

  public TemplateTransferDragSourceListener(PaletteViewer viewer)
  {
    this.viewer = viewer;
  }

  @Override
  public Transfer getTransfer()
  {
    return TemplateTransfer.getInstance();
  }

  @Override
  public void dragStart(DragSourceEvent event)
  {
    ToolEntry entry = viewer.getActiveTool();
    TemplateTransfer.getInstance().setObject(entry);
    event.doit = entry != null;
  }

  @Override
  public void dragSetData(DragSourceEvent event)
  {
    event.data = TemplateTransfer.getInstance().getObject();
  }

  @Override
  public void dragFinished(DragSourceEvent event)
  {
    TemplateTransfer.getInstance().setObject(null);
  }
}
