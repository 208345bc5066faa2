/*
 * Renders a form to a string with the registered renderer whose id its configuration names.
 */
package ch.veltavan.ivy.dialog.form.render.core;

import ch.veltavan.ivy.dialog.form.Form;

public class FormRendererCore {

  public static String render(Form form) {
    var engine = FormRendererRegistry.forForm(form);
    return engine.render(form);
  }

}
