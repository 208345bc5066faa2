package ch.veltavan.ivy.designer.webeditor.helpers;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jst.pagedesigner.editors.palette.IDropSourceDataProvider;

/**
 * This class is helping to access the palette easily.
 */
public final class PaletteHelper
{
  /**
   * Gets the active palette object (entry) of <code>PaletteViewer</code> that
   * is contained in the <code>paletteDomain</code> parameter.
   * @param paletteDomain palette domain.
   * @return the active tool as {@link IDropSourceDataProvider}, or null.
   */
  public static IDropSourceDataProvider getPaletteObject(EditDomain paletteDomain)
  {
    // Without a palette viewer there is no active tool. The result is null, as for a tool that is
    // no drop data provider.
    if (paletteDomain.getPaletteViewer() != null)
    {
      ToolEntry tool = paletteDomain.getPaletteViewer().getActiveTool();
      if (tool instanceof IDropSourceDataProvider)
      {
        return (IDropSourceDataProvider) tool;
      }
    }
    return null;
  }
  
  /**
   * Resets the active palette object (entry) of <code>PaletteViewer</code> that
   * is contained in the <code>paletteDomain</code> parameter.
   * @param paletteDomain palette domain.
   * @see org.eclipse.gef.palette.PaletteRoot#getDefaultEntry()
   */
  public static void resetPalette(EditDomain paletteDomain)
  {
    // The domain itself must not be null. Only a missing viewer is tolerated.
    PaletteViewer viewer = paletteDomain.getPaletteViewer();
    if (viewer != null)
    {
      // Falls back to the root's default entry. When the root has none, the current tool stays
      // active.
      ToolEntry tool = viewer.getPaletteRoot().getDefaultEntry();
      if (tool != null)
      {
        viewer.setActiveTool(tool);
      }
    }
  }
}
