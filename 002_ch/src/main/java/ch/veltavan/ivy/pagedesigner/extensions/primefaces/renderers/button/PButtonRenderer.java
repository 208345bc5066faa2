/*
 * A ButtonRenderer whose onclick builder yields null instead of a script computed from the button.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button;

import javax.faces.context.FacesContext;

import org.primefaces.component.button.Button;
import org.primefaces.component.button.ButtonRenderer;

public class PButtonRenderer extends ButtonRenderer
{

  protected String buildOnclick(FacesContext context, Button button) {
	return null;
  }
	
}
