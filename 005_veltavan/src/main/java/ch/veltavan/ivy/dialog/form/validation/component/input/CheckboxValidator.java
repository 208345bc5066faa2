/*
 * Checks a form checkbox by running expression checks on its label and value expressions and
 * adding any findings to the context's result.
 */
package ch.veltavan.ivy.dialog.form.validation.component.input;

import ch.veltavan.ivy.dialog.form.component.input.Checkbox;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

public class CheckboxValidator implements ComponentValidator {

  private final Checkbox checkbox;

  public CheckboxValidator(Checkbox checkbox) {
    this.checkbox = checkbox;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    new ExpressionPropertyValidator(context, path.add("label")).validate(checkbox.getLabel().expression());
    // The value expression is reported under the path segment "selected", not "value", so its
    // messages point at that property name.
    new ExpressionPropertyValidator(context, path.add("selected")).validate(checkbox.getValue().expression());
  }
}
