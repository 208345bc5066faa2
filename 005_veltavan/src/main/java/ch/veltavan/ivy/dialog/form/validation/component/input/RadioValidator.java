/*
 * Checks a radio group. It runs expression checks on the label and value, warns when the value is
 * blank, and then hands over to the inherited select-items checks for its dynamic and static
 * options.
 */
package ch.veltavan.ivy.dialog.form.validation.component.input;

import ch.veltavan.ivy.dialog.form.component.input.Radio;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import org.apache.commons.lang3.StringUtils;

public class RadioValidator extends SelectItemsValidator {

  private final Radio radio;

  public RadioValidator(Radio radio) {
    // The radio is passed to the parent as its select items, and it is also kept here for the
    // radio-specific label and value checks.
    super(radio);
    this.radio = radio;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    validateExpressionProps(context, path);
    validateValue(context, path);
    // Radio-specific messages are added before the inherited option checks run.
    super.validate(context, path);
  }

  private void validateExpressionProps(FormValidationContext context, Path path) {
    new ExpressionPropertyValidator(context, path.add("label")).validate(radio.getLabel().expression());
    new ExpressionPropertyValidator(context, path.add("value")).validate(radio.getValue().expression());
  }

  private void validateValue(FormValidationContext context, Path path) {
    if (StringUtils.isBlank(radio.getValue().expression())) {
      context.result().add(ProjectValidatorResult.Message.warn(path, "value")
        .text("Value should not be empty"));
    }
  }

}
