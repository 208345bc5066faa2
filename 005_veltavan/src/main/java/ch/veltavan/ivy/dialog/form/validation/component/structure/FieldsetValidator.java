/*
 * Validates a fieldset by running the inherited structure check first and then checking the
 * expression of the fieldset's label, reported under the 'legend' property of the given path.
 */
package ch.veltavan.ivy.dialog.form.validation.component.structure;

import ch.veltavan.ivy.dialog.form.component.structure.Fieldset;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class FieldsetValidator extends StructureValidator {

  private final Fieldset fieldset;

  public FieldsetValidator(Fieldset fieldset) {
    super(fieldset);
    this.fieldset = fieldset;
  }

  @Override
  public void validate(FormValidationContext context, ProjectValidatorResult.Path path) {
    // The parent call keeps the empty-children warning; label problems are filed under 'legend',
    // not 'label'.
    super.validate(context, path);
    new ExpressionPropertyValidator(context, path.add("legend"))
            .validate(fieldset.getLabel().expression());
  }

}
