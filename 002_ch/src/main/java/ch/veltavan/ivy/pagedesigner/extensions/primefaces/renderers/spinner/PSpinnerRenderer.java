/*
 * Exposes the spinner renderer's protected markup method so that an encoder can call it directly.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.spinner;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.spinner.Spinner;
import org.primefaces.component.spinner.SpinnerRenderer;

public class PSpinnerRenderer extends SpinnerRenderer {
  public void encode(FacesContext context, UIComponent spinner) throws IOException {
    // The cast requires a Spinner, otherwise it throws ClassCastException; PSpinnerEncoder always
    // passes a PSpinner.
    this.encodeMarkup(context, (Spinner)spinner);
  }
}
