/*
 * Renders a PProgressBar through PProgressBarRenderer, which the constructor's component is passed
 * to on each encode call.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.progressbar;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.progressbar.ProgressBar;

public class PProgressBarEncoder extends AbstractComponentEncoder
{
  private final PProgressBarRenderer fRenderer = new PProgressBarRenderer();

  public PProgressBarEncoder()
  {
    setComponent(new PProgressBar());
  }

  @Override
  protected void encode() throws IOException
  {
    // The cast relies on the PProgressBar set in the constructor, which extends ProgressBar.
    fRenderer.encode(getFacesContext(), (ProgressBar) getComponent());
  }
}
