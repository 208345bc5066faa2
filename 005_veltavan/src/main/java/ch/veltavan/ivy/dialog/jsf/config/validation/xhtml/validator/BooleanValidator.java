package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.List;
import java.util.Set;

/**
 * Accepts a null value and "true" or "false" in any letter case, and warns about anything else.
 */
public class BooleanValidator implements AttributeValidator {

  public static final String MSG_TEMPLATE = "Invalid value '%s' for boolean attribute (true / false)";
  public static final ValidationCode VALIDATOR_ID = new ValidationCode("boolean-validator");

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    // If this validator's code is in the disabled set, the value is not inspected at all.
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    // equalsIgnoreCase lets "TRUE" pass. A value such as "yes" produces one warning spanning
    // offsets 0 to 3, the whole value.
    if (value != null && !"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
      return List.of(new ValidationResult(ProjectValidatorResult.Message.warn(0, value.length()).text(MSG_TEMPLATE.formatted(value)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    return List.of();
  }

}
