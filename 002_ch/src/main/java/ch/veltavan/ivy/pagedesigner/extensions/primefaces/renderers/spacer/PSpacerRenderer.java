/*
 * Changes the PrimeFaces spacer renderer so that every resource request path it looks up comes
 * back empty.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.spacer;

import javax.faces.context.FacesContext;

import org.primefaces.component.spacer.SpacerRenderer;

public class PSpacerRenderer extends SpacerRenderer {

  @Override
  protected String getResourceRequestPath(FacesContext context, String resourceName) {
    return "";
  }
}
