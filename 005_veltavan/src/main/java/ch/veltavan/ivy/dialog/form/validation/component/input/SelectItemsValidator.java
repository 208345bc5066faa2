/*
 * Checks the option list used by select-style components. The dynamic list expression must resolve
 * to a list, and the dynamic label and value are checked with item bound to that list expression.
 * Each static option's label and value are also checked. RadioValidator and SelectValidator call
 * validate after their own checks to add these option findings.
 */
package ch.veltavan.ivy.dialog.form.validation.component.input;

import ch.veltavan.ivy.dialog.form.component.input.SelectItems;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

public class SelectItemsValidator implements ComponentValidator {

  private final SelectItems selectItems;

  public SelectItemsValidator(SelectItems selectItems) {
    this.selectItems = selectItems;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    validateDynamicOptions(context, path);
    validateStaticOptions(context, path);
  }

  private void validateStaticOptions(FormValidationContext context, Path path) {
    for (int i = 0; i < selectItems.getStaticItems().size(); i++) {
      // Each static option gets the segments staticItems and its index, such as "0" for the first
      // option. Its label and value share that same path.
      var staticPath = path.add("staticItems").add(String.valueOf(i));
      SelectItems.SelectItem item = selectItems.getStaticItems().get(i);
      new ExpressionPropertyValidator(context, staticPath).validate(item.getLabel());
      new ExpressionPropertyValidator(context, staticPath).validate(item.getValue());
    }
  }

  private void validateDynamicOptions(FormValidationContext context, Path path) {
    String dynamicListItems = selectItems.getDynamicItemsList().expression();
    new ExpressionPropertyValidator(context, path.add("dynamicItemsList"))
      .expectTypes(JavaClassName.LIST)
      .validate(dynamicListItems);
    // The label and value receive item as a local variable tied to the list expression that was
    // read once above, so both are checked in the context of that list.
    new ExpressionPropertyValidator(context, path.add("dynamicItemsLabel"))
      .localVariable("item", dynamicListItems).validate(selectItems.getDynamicItemsLabel().expression());
    new ExpressionPropertyValidator(context, path.add("dynamicItemsValue"))
      .localVariable("item", dynamicListItems).validate(selectItems.getDynamicItemsValue().expression());
  }
}
