/*
 * Renders a POutputPanel with the stock PrimeFaces OutputPanelRenderer. The constructor installs
 * the component, and encode passes it to the renderer's encodeEnd.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.outputPanel;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.outputpanel.OutputPanelRenderer;

public class POutputPanelEncoder extends AbstractComponentEncoder
{
  private final OutputPanelRenderer fRenderer = new OutputPanelRenderer();

  public POutputPanelEncoder()
  {
    setComponent(new POutputPanel());
  }

  @Override
  protected void encode() throws IOException
  {
    // encodeBegin is skipped, so only what encodeEnd writes reaches the output.
    fRenderer.encodeEnd(getFacesContext(), getComponent());
  }
}
