/*
 * Renders a PPanel with a PrimeFaces PanelRenderer, running encodeBegin and then encodeEnd on the
 * component installed by the constructor.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panel;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import javax.faces.component.UIComponent;

import org.primefaces.component.panel.PanelRenderer;

public class PPanelEncoder extends AbstractComponentEncoder
{
  public PPanelEncoder()
  {
    setComponent(new PPanel());
  }

  @Override
  protected void encode() throws IOException
  {
    UIComponent component = getComponent();
    // A new renderer is built on each encode call rather than kept in a field.
    PanelRenderer fRenderer = new PanelRenderer();
    // Both phases run in this order, matching the usual page lifecycle, so output from each one is
    // written.
    fRenderer.encodeBegin(getFacesContext(), component);
    fRenderer.encodeEnd(getFacesContext(), component);
  }
}
