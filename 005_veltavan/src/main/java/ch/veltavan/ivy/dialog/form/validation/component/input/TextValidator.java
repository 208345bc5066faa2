/*
 * Checks an output text component by running an expression check on its content expression,
 * reported under the content sub-path. No emptiness check is made, so blank content adds no
 * message of its own.
 */
package ch.veltavan.ivy.dialog.form.validation.component.input;

import ch.veltavan.ivy.dialog.form.component.output.Text;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

public class TextValidator implements ComponentValidator {

  private final Text text;

  public TextValidator(Text text) {
    this.text = text;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    new ExpressionPropertyValidator(context, path.add("content")).validate(text.getContent().expression());
  }
}
