/*
 * Renders a POutputLabel with the stock PrimeFaces OutputLabelRenderer. The constructor installs
 * the component that encode later passes to the renderer.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.output;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.outputlabel.OutputLabelRenderer;

public class POutputLabelEncoder extends AbstractComponentEncoder
{
  private final OutputLabelRenderer fRenderer = new OutputLabelRenderer();

  public POutputLabelEncoder()
  {
    setComponent(new POutputLabel());
  }

  @Override
  protected void encode() throws IOException
  {
    // Only encodeEnd is called, so nothing written in an encodeBegin phase reaches the output.
    fRenderer.encodeEnd(getFacesContext(), getComponent());
  }
}
