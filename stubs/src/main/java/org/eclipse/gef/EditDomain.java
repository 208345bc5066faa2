// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef;

import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;

/** The editing state shared by the viewers of an editor: its palette and the palette's viewer. */
public class EditDomain
{
  private PaletteRoot paletteRoot;
  private PaletteViewer paletteViewer;

  public PaletteRoot getPaletteRoot()
  {
    return paletteRoot;
  }

  public void setPaletteRoot(PaletteRoot root)
  {
    this.paletteRoot = root;
    if (paletteViewer != null)
    {
      paletteViewer.setPaletteRoot(root);
    }
  }

  public PaletteViewer getPaletteViewer()
  {
    return paletteViewer;
  }

  public void setPaletteViewer(PaletteViewer viewer)
  {
    this.paletteViewer = viewer;
    if (viewer != null && paletteRoot != null)
    {
      viewer.setPaletteRoot(paletteRoot);
    }
  }
}
