/*
 * Checks that an attribute value names an existing Java type. The name must first pass the Java
 * package format check, and it is then looked up in the TypeRepository. The result is one warning
 * for a malformed name, one warning for an unknown type, or none.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.warn;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import java.util.List;
import java.util.Set;

public class TypeValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("type-validator");
  public static final String MSG_TEMPLATE_INVALID = "Invalid type '%s'";
  public static final String MSG_TEMPLATE_NOT_FOUND = "Type '%s' not found";

  private final TypeRepository types;

  public TypeValidator(TypeRepository types) {
    this.types = types;
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    // The format is checked before the lookup, so a malformed name is reported as invalid rather
    // than not found, and JavaClassName.of only ever receives names that passed the check.
    if (!validateName(value)) {
      return List.of(new ValidationResult(
            warn(0, value.length()).text(MSG_TEMPLATE_INVALID.formatted(value)),
            VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    var type = types.findByName(JavaClassName.of(value));
    if (type.isPresent()) {
      return List.of();
    }
    return List.of(new ValidationResult(
            warn(0, value.length()).text(MSG_TEMPLATE_NOT_FOUND.formatted(value)),
            VALIDATOR_ID, null, VALIDATOR_ID.code()));
  }

  /**
   * Any exception thrown by the format check counts as an invalid name; the check itself returns
   * nothing that is used.
   */
  private boolean validateName(String value) {
    try {
      CommonFormats.JAVA_PACKAGE.check(value);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }
}
