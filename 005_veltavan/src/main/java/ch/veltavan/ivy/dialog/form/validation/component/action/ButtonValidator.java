/*
 * Checks a form button: it reports an error when the action expression is blank, then runs
 * expression checks on the action and name properties. Each finding is added to the shared result
 * held by the validation context, under the given component path or one of its sub-paths.
 */
package ch.veltavan.ivy.dialog.form.validation.component.action;

import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import org.apache.commons.lang3.StringUtils;

public class ButtonValidator implements ComponentValidator {

  private final Button button;

  public ButtonValidator(Button button) {
    this.button = button;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    validateAction(context, path);
    validateExpressionProps(context, path);
  }

  private void validateAction(FormValidationContext context, Path path) {
    // StringUtils.isBlank treats null, empty and whitespace-only text alike, so an action of "  "
    // also gives this error. It is reported as an error, while the other components in this
    // package only warn about blank values.
    if (StringUtils.isBlank(button.getAction().expression())) {
      context.result().add(ProjectValidatorResult.Message.error(path, "action")
        .text("Button action cannot be empty"));
    }
  }

  private void validateExpressionProps(FormValidationContext context, Path path) {
    new ExpressionPropertyValidator(context, path.add("action")).validate(button.getAction().expression());
    new ExpressionPropertyValidator(context, path.add("name")).validate(button.getName().expression());
  }
}
