/*
 * Renders a PPanelGrid with one shared PrimeFaces PanelGridRenderer. The constructor installs the
 * grid, and encode runs encodeBegin and then encodeEnd on it.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panelGrid;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import javax.faces.component.UIComponent;

import org.primefaces.component.panelgrid.PanelGridRenderer;

public class PPanelGridEncoder extends AbstractComponentEncoder
{

  private final PanelGridRenderer fRenderer = new PanelGridRenderer();

  public PPanelGridEncoder()
  {
    PPanelGrid panelGrid = new PPanelGrid();
    setComponent(panelGrid);
  }

  @Override
  protected void encode() throws IOException
  {
    UIComponent component = getComponent();
    // The begin and end phases are called in order on the same component, so both write their part
    // of the grid's output.
    fRenderer.encodeBegin(getFacesContext(), component);
    fRenderer.encodeEnd(getFacesContext(), component);

  }
}
