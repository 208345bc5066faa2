// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.ui.palette;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.util.TransferDragSourceListener;

/** What a palette shows: its root, the active tool, the customizer and the listeners that drag its entries. */
public class PaletteViewer
{
  private PaletteRoot paletteRoot;
  private ToolEntry activeTool;
  private PaletteCustomizer customizer;
  private final List<TransferDragSourceListener> dragSourceListeners = new ArrayList<>();

  public PaletteRoot getPaletteRoot()
  {
    return paletteRoot;
  }

  public void setPaletteRoot(PaletteRoot root)
  {
    this.paletteRoot = root;
    if (root != null && activeTool == null)
    {
      activeTool = root.getDefaultEntry();
    }
  }

  public ToolEntry getActiveTool()
  {
    return activeTool;
  }

  /** makes the tool active; null makes the palette's default tool active */
  public void setActiveTool(ToolEntry tool)
  {
    this.activeTool = tool != null ? tool : paletteRoot == null ? null : paletteRoot.getDefaultEntry();
  }

  public void setCustomizer(PaletteCustomizer customizer)
  {
    this.customizer = customizer;
  }

  /** adds a listener that drags entries out of the palette's control (hooked when the control is made) */
  public void addDragSourceListener(TransferDragSourceListener listener)
  {
    dragSourceListeners.add(listener);
  }

  public List<TransferDragSourceListener> getDragSourceListeners()
  {
    return dragSourceListeners;
  }
}
