/*
 * Checks one attribute value given as text and returns any findings. disabledValidators holds the
 * validator codes to skip.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;

import java.util.List;
import java.util.Set;

public interface AttributeValidator {
  
  List<ValidationResult> validate(String value, Set<String> disabledValidators);
  
}
