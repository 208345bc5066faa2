/*
 * Exposes a public encode that runs only encodeEnd of PrimeFaces' AutoComplete renderer, skipping
 * encodeBegin and encodeChildren.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.autocomplete;

import java.io.IOException;

import javax.faces.context.FacesContext;

import org.primefaces.component.autocomplete.AutoComplete;
import org.primefaces.component.autocomplete.AutoCompleteRenderer;

public class PAutoCompleteRenderer extends AutoCompleteRenderer
{
  public void encode(FacesContext p_context, AutoComplete p_autoComplete) throws IOException
  {
    encodeEnd(p_context, p_autoComplete);
  }
}
