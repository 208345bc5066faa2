/*
 * Runs checks chosen by the capability interfaces a component implements rather than by its
 * concrete class. Span values must be one of six even column counts, and the visible, disabled,
 * required and requiredMessage properties are each checked as EL expressions through
 * ExpressionPropertyValidator. A component implementing several interfaces gets every matching
 * check.
 */
package ch.veltavan.ivy.dialog.form.validation.component;

import ch.veltavan.ivy.dialog.form.Form.CommonComponent;
import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.Form.DisabledComponent;
import ch.veltavan.ivy.dialog.form.Form.RequiredComponent;
import ch.veltavan.ivy.dialog.form.Form.VisibleComponent;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import java.util.List;

@SuppressWarnings("restriction")
public class GenericPropsValidator implements ComponentValidator {

  /**
   * Allowed span strings; values such as '3', '' or null produce a warning.
   */
  private static final List<String> VALID_SPANS = List.of("2", "4", "6", "8", "10", "12");
  private final Component component;

  public GenericPropsValidator(Component component) {
    this.component = component;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    // The four checks are independent; each does nothing when the component lacks the matching
    // interface.
    validateCommonProps(context, path);
    validateVisibleProps(context, path);
    validateDisabledProps(context, path);
    validateRequiredProps(context, path);
  }

  private void validateCommonProps(FormValidationContext context, Path path) {
    if (component instanceof CommonComponent cComp) {
      // A null span is reported like any unknown value: lgSpan '6' passes, while '7' warns at path
      // lgSpan.
      if (cComp.getLgSpan() == null || !VALID_SPANS.contains(cComp.getLgSpan())) {
        context.result().add(Message.warn(path.add("lgSpan"))
          .text("Unknown span value 'lgSpan'"));
      }
      if (cComp.getMdSpan() == null || !VALID_SPANS.contains(cComp.getMdSpan())) {
        context.result().add(Message.warn(path.add("mdSpan"))
          .text("Unknown span value 'mdSpan'"));
      }
    }
  }
  
  private void validateVisibleProps(FormValidationContext context, Path path) {
    if (component instanceof VisibleComponent vComp) {
      // Null or blank expressions are accepted by ExpressionPropertyValidator without a message.
      new ExpressionPropertyValidator(context, path.add("visible"))
        .validate(vComp.getVisible().expression());
    }
  }
  
  private void validateDisabledProps(FormValidationContext context, Path path) {
    if (component instanceof DisabledComponent dComp) {
      new ExpressionPropertyValidator(context, path.add("disabled"))
        .validate(dComp.getDisabled().expression());
    }
  }
  
  private void validateRequiredProps(FormValidationContext context, Path path) {
    if (component instanceof RequiredComponent bComp) {
      new ExpressionPropertyValidator(context, path.add("required"))
        .validate(bComp.getRequired().expression());
      // The required message is also validated as an expression at its own path, even when the
      // required expression is blank.
      new ExpressionPropertyValidator(context, path.add("requiredMessage"))
        .validate(bComp.getRequiredMessage().expression());
    }
  }
}
