/*
 * Contract for a form renderer, chosen by id, producing string output.
 */
package ch.veltavan.ivy.dialog.form.render.spi;

import ch.veltavan.ivy.dialog.form.Form;

public interface FormRenderer {

  String id();
  
  String render(Form form);
  
}
