/*
 * Validates a panel: after the inherited empty-children warning, the expression of the panel's
 * label is checked and any findings are reported under the 'title' property of the given path.
 */
package ch.veltavan.ivy.dialog.form.validation.component.structure;

import ch.veltavan.ivy.dialog.form.component.structure.Panel;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class PanelValidator extends StructureValidator {

  private final Panel panel;

  public PanelValidator(Panel panel) {
    super(panel);
    this.panel = panel;
  }

  @Override
  public void validate(FormValidationContext context, ProjectValidatorResult.Path path) {
    super.validate(context, path);
    // The label is reported as 'title', so messages point at the panel's title property.
    new ExpressionPropertyValidator(context, path.add("title"))
            .validate(panel.getLabel().expression());
  }

}
