/*
 * Validates a layout using only the inherited check that warns when it has no child components.
 */
package ch.veltavan.ivy.dialog.form.validation.component.structure;

import ch.veltavan.ivy.dialog.form.component.structure.Layout;

public class LayoutValidator extends StructureValidator {

  public LayoutValidator(Layout layout) {
    super(layout);
  }

}
