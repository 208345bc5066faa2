/*
 * Renders a spinner for the designer by giving a new PSpinner to the base encoder and sending it
 * to PSpinnerRenderer.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.spinner;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

public class PSpinnerEncoder extends AbstractComponentEncoder {
  private final PSpinnerRenderer fRenderer = new PSpinnerRenderer();

  public PSpinnerEncoder() {
    setComponent(new PSpinner());
  }

  @Override
  protected void encode() throws IOException {
    // Calls the renderer's public encode method rather than encodeEnd.
    fRenderer.encode(getFacesContext(), getComponent());
  }
}
