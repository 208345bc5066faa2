/*
 * Renderer subclass whose public encode method runs only the inherited markup step for a checkbox,
 * so the encoder can call it directly.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import java.io.IOException;

import javax.faces.context.FacesContext;

import org.primefaces.component.selectbooleancheckbox.SelectBooleanCheckbox;
import org.primefaces.component.selectbooleancheckbox.SelectBooleanCheckboxRenderer;

/**
 * PSelectBooleanCheckboxRenderer replaces its super classes work.
 */
public class PSelectBooleanCheckboxRenderer extends SelectBooleanCheckboxRenderer {

  /**
   * Encodes the checkbox
   */
  public void encode(FacesContext context, SelectBooleanCheckbox checkbox) throws IOException {
    // Only encodeMarkup is run, not the full renderer lifecycle.
    encodeMarkup(context, checkbox);
  }
  
}
