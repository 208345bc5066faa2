/*
 * Renders a PLink, created in the constructor, with the stock PrimeFaces LinkRenderer rather than
 * a subclass, calling only its encodeEnd.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.link.LinkRenderer;

public class PLinkEncoder extends AbstractComponentEncoder
{

  private final LinkRenderer fRenderer = new LinkRenderer();
  
  public PLinkEncoder()
  {
    setComponent(new PLink());
  }
  
  @Override
  protected void encode() throws IOException
  {
    this.fRenderer.encodeEnd(getFacesContext(), getComponent());
  }
  
}
