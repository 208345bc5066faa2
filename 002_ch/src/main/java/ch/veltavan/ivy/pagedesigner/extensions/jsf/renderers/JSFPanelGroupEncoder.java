package ch.veltavan.ivy.pagedesigner.extensions.jsf.renderers;

import ch.veltavan.ivy.pagedesigner.extensions.jsf.JSFPanelGroup;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import javax.faces.component.UIComponent;

import org.apache.myfaces.renderkit.html.HtmlGroupRenderer;

/**
 * Pagedesigner rendering (ODR) for HtmlPanelGroup of JSF standard rendlet. This
 * class renders a JSFPanelGroup to properly place a panelGroup
 * component in the design time model. That means then that the children (nested
 * components) inside this panelGroup will be in the pagedesign model and can be
 * handled like the standard html
 */

public class JSFPanelGroupEncoder extends AbstractComponentEncoder {

  private final HtmlGroupRenderer fRenderer = new HtmlGroupRenderer();

  public JSFPanelGroupEncoder() {
    // Each encoder owns one JSFPanelGroup instance.
    setComponent(new JSFPanelGroup());
  }

  @Override
  protected void encode() throws IOException {
    UIComponent component = getComponent();
    // Only encodeEnd is called, unlike the form encoder; the group markup is written there.
    fRenderer.encodeEnd(getFacesContext(), component);
  }
}
