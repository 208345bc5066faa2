// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;

/** Makes the palette viewers of the page designer (with its customizer). */
public class DesignerPaletteViewerProvider extends PaletteViewerProvider
{
  public DesignerPaletteViewerProvider(EditDomain editDomain)
  {
    super(editDomain);
  }

  @Override
  protected void configurePaletteViewer(PaletteViewer viewer)
  {
    viewer.setCustomizer(new DesignerPaletteCustomizer());
  }
}
