package ch.veltavan.ivy.pagedesigner.extensions.jsf.renderers;

import ch.veltavan.ivy.pagedesigner.extensions.jsf.JSFPanelGrid;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import javax.faces.component.UIComponent;

import org.apache.myfaces.renderkit.html.HtmlGridRenderer;

/**
 * Pagedesigner rendering (ODR) for HtmlPanelGrid of JSF standard rendlet. This
 * class renders a JSFPanelGrid to properly place a panelGrid component
 * in the design time model. That means then that the children (nested
 * components) inside this panelGrid will be in the pagedesign model and can be
 * handled like the standard html
 */

public class JSFPanelGridEncoder extends AbstractComponentEncoder
{

  private final HtmlGridRenderer fRenderer = new HtmlGridRenderer();

  public JSFPanelGridEncoder()
  {
    // Each encoder owns one JSFPanelGrid instance, which getColumns in the tag converter reads.
    setComponent(new JSFPanelGrid());
  }

  @Override
  protected void encode() throws IOException
  {
    UIComponent component = getComponent();
    // Only encodeEnd is called, unlike the form encoder; the grid markup is written there.
    fRenderer.encodeEnd(getFacesContext(), component);
  }
}
