/*
 * Checks a form combobox in three steps. First it warns when the item label or item value text is
 * blank. Then it runs expression checks on the label, value, item label, item value and
 * complete-method properties. Last, it warns when the value expression is blank. All findings go
 * to the context's shared result, keyed by a sub-path or property name under the component path.
 */
package ch.veltavan.ivy.dialog.form.validation.component.input;

import ch.veltavan.ivy.dialog.form.component.input.Combobox;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import org.apache.commons.lang3.StringUtils;

public class ComboboxValidator implements ComponentValidator {

  private final Combobox combobox;

  public ComboboxValidator(Combobox combobox) {
    this.combobox = combobox;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    validateItem(context, path);
    validateExpressionProps(context, path);
    validateValue(context, path);
  }

  private void validateItem(FormValidationContext context, Path path) {
    // A blank item text only produces a warning. The two checks run independently, so each can add
    // its own message.
    if (StringUtils.isBlank(combobox.getItemLabel())) {
      context.result().add(ProjectValidatorResult.Message.warn(path, "itemLabel")
        .text("Item Label should not be empty. Use the keyword 'item' in the EL expression (e.g. #{item} or #{item.<property>}) to access the selected item."));
    }
    if (StringUtils.isBlank(combobox.getItemValue())) {
      context.result().add(ProjectValidatorResult.Message.warn(path, "itemValue")
        .text("Item Value should not be empty. Specify an EL expression to reference the item (e.g. #{item} or #{item.<property>}) to access the selected item."));
    }
  }

  private void validateExpressionProps(FormValidationContext context, Path path) {
    new ExpressionPropertyValidator(context, path.add("label")).validate(combobox.getLabel().expression());
    new ExpressionPropertyValidator(context, path.add("value")).validate(combobox.getValue().expression());
    // The item label and item value are checked with a local variable named item tied to the value
    // expression. This matches the keyword that the warnings above tell users to put in their EL
    // expressions.
    new ExpressionPropertyValidator(context, path.add("itemLabel")).localVariable("item", combobox.getValue().expression())
      .validate(combobox.getItemLabel());
    new ExpressionPropertyValidator(context, path.add("itemValue")).localVariable("item", combobox.getValue().expression())
      .validate(combobox.getItemValue());
    new ExpressionPropertyValidator(context, path.add("completeMethod")).validate(combobox.getCompleteMethod().expression());
  }

  private void validateValue(FormValidationContext context, Path path) {
    // A blank value still goes through the expression checks above, and this adds a separate
    // warning for it.
    if (StringUtils.isBlank(combobox.getValue().expression())) {
      context.result().add(ProjectValidatorResult.Message.warn(path, "value")
        .text("Value should not be empty"));
    }
  }

}
