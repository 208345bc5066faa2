// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.ui.palette;

import org.eclipse.gef.EditDomain;

/** Makes the palette viewers of an edit domain. */
public class PaletteViewerProvider
{
  private final EditDomain editDomain;

  public PaletteViewerProvider(EditDomain editDomain)
  {
    this.editDomain = editDomain;
  }

  public EditDomain getEditDomain()
  {
    return editDomain;
  }

  /** a new viewer, made the domain's palette viewer */
  public PaletteViewer createPaletteViewer()
  {
    PaletteViewer viewer = new PaletteViewer();
    configurePaletteViewer(viewer);
    editDomain.setPaletteViewer(viewer);
    return viewer;
  }

  protected void configurePaletteViewer(PaletteViewer viewer)
  {
  }
}
