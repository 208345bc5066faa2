/*
 * Contract for a component renderer: its markup and the rendered component.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.Form.Component;

public interface JsfCompRenderer<C extends Component>
{
  String render();

  C component();
}
