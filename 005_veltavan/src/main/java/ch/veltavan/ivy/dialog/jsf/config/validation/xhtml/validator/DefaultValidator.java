package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;

import java.util.List;
import java.util.Set;

/**
 * Accepts every value and ignores the disabled set.
 */
public class DefaultValidator implements AttributeValidator {

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    return List.of();
  }

}
