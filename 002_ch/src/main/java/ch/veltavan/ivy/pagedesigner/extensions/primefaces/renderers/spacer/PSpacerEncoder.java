/*
 * Renders a spacer for the designer. The constructor registers a PSpacer with the base encoder,
 * and encode then passes that component to the custom spacer renderer.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.spacer;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.spacer.SpacerRenderer;

public class PSpacerEncoder extends AbstractComponentEncoder {
  private final SpacerRenderer fRenderer = new PSpacerRenderer();

  public PSpacerEncoder() {
    PSpacer component = new PSpacer();
    setComponent(component);
  }

  @Override
  protected void encode() throws IOException {
    // Only encodeEnd is called, which writes the whole spacer markup because a spacer has no
    // children.
    fRenderer.encodeEnd(getFacesContext(), getComponent());
  }
}
