/*
 * Renders a single tab's content for the designer by creating a PTab and passing it to
 * PTabRenderer.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.tabView;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

public class PTabEncoder extends AbstractComponentEncoder {

  public PTabEncoder() {
    setComponent(new PTab());
  }

  @Override
  protected void encode() throws IOException {
    // Makes a new renderer for each call; the cast relies on the PTab set in the constructor.
    new PTabRenderer().encode(getFacesContext(), (PTab) getComponent());
  }
}
