/*
 * Renders a PButton by passing the component installed in the constructor, together with the
 * encoder's faces context, to the markup routine of a PButtonRenderer.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.button.Button;

public class PButtonEncoder extends AbstractComponentEncoder
{

  private final PButtonRenderer fRenderer = new PButtonRenderer();
  
  public PButtonEncoder()
  {
    setComponent(new PButton());
  }
  
  /**
   * @see ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder#encode()
   */
  @Override
  protected void encode() throws IOException
  {
    // Only the markup step runs, and the cast relies on the component still being the PButton set
    // up by the constructor.
    this.fRenderer.encodeMarkup(getFacesContext(), (Button)getComponent());
  }
  
}
