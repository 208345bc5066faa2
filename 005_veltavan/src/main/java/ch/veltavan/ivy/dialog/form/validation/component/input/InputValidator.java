/*
 * Checks a form input. It runs expression checks on the label and value, checks the
 * number-specific properties only when the type is NUMBER, and warns when the value expression is
 * blank. Findings are added to the context's shared result under sub-paths of the component path.
 */
package ch.veltavan.ivy.dialog.form.validation.component.input;

import ch.veltavan.ivy.dialog.form.component.input.Input;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import org.apache.commons.lang3.StringUtils;

public class InputValidator implements ComponentValidator {

  private final Input input;

  public InputValidator(Input input) {
    this.input = input;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    validateExpressionProps(context, path);
    validateNumberProps(context, path);
    validateValue(context, path);
  }

  private void validateExpressionProps(FormValidationContext context, Path path) {
    new ExpressionPropertyValidator(context, path.add("label")).validate(input.getLabel().expression());
    new ExpressionPropertyValidator(context, path.add("value")).validate(input.getValue().expression());
  }

  private void validateNumberProps(FormValidationContext context, Path path) {
    // For any other input type, decimal places and symbol are skipped entirely, so leftover
    // settings on a non-number input produce no messages.
    if (input.getType() != Input.InputType.NUMBER) {
      return;
    }
    // Decimal places and symbol are passed as plain strings to the same expression check used for
    // expressions.
    new ExpressionPropertyValidator(context, path.add("decimalPlaces")).validate(input.getDecimalPlaces());
    new ExpressionPropertyValidator(context, path.add("symbol")).validate(input.getSymbol());
  }

  private void validateValue(FormValidationContext context, Path path) {
    if (StringUtils.isBlank(input.getValue().expression())) {
      context.result().add(ProjectValidatorResult.Message.warn(path, "value")
        .text("Value should not be empty"));
    }
  }

}
