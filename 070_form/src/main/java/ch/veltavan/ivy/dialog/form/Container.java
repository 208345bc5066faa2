/*
 * Containered fixed to plain Component children; Form, Fieldset, Layout and Panel implement it.
 */
package ch.veltavan.ivy.dialog.form;

import ch.veltavan.ivy.dialog.form.Form.Component;

public interface Container extends Containered<Component> {

}
