/*
 * Reports a blank attribute value as a warning unless its validator id is in the disabled set.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.List;
import java.util.Set;

public class EmptyAttributeValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("empty-attribute-validator");
  
  public static final String MSG_TEMPLATE = "Attribute cannot be empty";

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code()) || !value.isBlank()) {
      return List.of();
    }
    // The message has no placeholder, so formatting leaves it unchanged; the range covers the raw
    // value, e.g. 0 to 3 for three spaces and 0 to 0 for an empty string.
    return List.of(
            new ValidationResult(
                    ProjectValidatorResult.Message.warn(0, value.length())
                            .text(MSG_TEMPLATE.formatted(value)),
                    VALIDATOR_ID, null, VALIDATOR_ID.code()
            )
    );
  }
}
