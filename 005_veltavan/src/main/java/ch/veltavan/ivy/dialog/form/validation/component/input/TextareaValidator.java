/*
 * Checks a text area. It runs expression checks on its label, value and rows properties, then
 * warns when the value expression is blank. Findings go to the context's shared result under
 * sub-paths of the component path.
 */
package ch.veltavan.ivy.dialog.form.validation.component.input;

import ch.veltavan.ivy.dialog.form.component.input.Textarea;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import org.apache.commons.lang3.StringUtils;

public class TextareaValidator implements ComponentValidator {

  private final Textarea textarea;

  public TextareaValidator(Textarea textarea) {
    this.textarea = textarea;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    new ExpressionPropertyValidator(context, path.add("label")).validate(textarea.getLabel().expression());
    new ExpressionPropertyValidator(context, path.add("value")).validate(textarea.getValue().expression());
    // Rows is passed as a plain string, not through expression(), to the same expression check.
    new ExpressionPropertyValidator(context, path.add("rows")).validate(textarea.getRows());
    validateValue(context, path);
  }

  private void validateValue(FormValidationContext context, Path path) {
    // The warning is attached to the value property of the component path, not to a sub-path.
    if (StringUtils.isBlank(textarea.getValue().expression())) {
      context.result().add(ProjectValidatorResult.Message.warn(path, "value")
        .text("Value should not be empty"));
    }
  }

}
