/*
 * Checks a form link by running expression checks on its name expression and its href text, each
 * under its own sub-path of the component path. Unlike the button, no property has to be
 * non-blank.
 */
package ch.veltavan.ivy.dialog.form.validation.component.action;

import ch.veltavan.ivy.dialog.form.component.action.Link;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

public class LinkValidator implements ComponentValidator {

  private final Link link;

  public LinkValidator(Link link) {
    this.link = link;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    validateExpressionProps(context, path);
  }

  private void validateExpressionProps(FormValidationContext context, Path path) {
    new ExpressionPropertyValidator(context, path.add("name")).validate(link.getName().expression());
    // The href is passed as a plain string, not through expression() as the name is.
    new ExpressionPropertyValidator(context, path.add("href")).validate(link.getHref());
  }
}
