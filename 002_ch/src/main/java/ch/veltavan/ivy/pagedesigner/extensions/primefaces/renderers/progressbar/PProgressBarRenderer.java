/*
 * Subclasses the PrimeFaces ProgressBarRenderer to offer a public encode method that writes only
 * the bar's markup through encodeMarkup.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.progressbar;

import java.io.IOException;

import javax.faces.context.FacesContext;

import org.primefaces.component.progressbar.ProgressBar;
import org.primefaces.component.progressbar.ProgressBarRenderer;

public class PProgressBarRenderer extends ProgressBarRenderer
{
  public void encode(FacesContext context, ProgressBar progressBar) throws IOException
  {
    // Calls encodeMarkup alone, without the rest of the renderer's encodeEnd work.
    encodeMarkup(context, progressBar);
  }
}
