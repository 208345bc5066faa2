/*
 * Checks that a validatorId value refers to a validator from the Java index that is ready for CDI.
 * The repository is read once in the constructor, and the names of the CDI-ready validators are
 * cached. The validate method accepts those names directly. Otherwise it looks the name up again,
 * only to choose a more specific warning.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.warn;

import ch.veltavan.ivy.dialog.jsf.config.validation.JsfValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.JsfValidatorRepository;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.java.config.index.JavaIndex;

import java.util.List;
import java.util.Set;

public class ValidatorIdValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("validator-id-validator");
  public static final String MSG_TEMPLATE = "Validator '%s' not found";
  public static final String MSG_TEMPLATE_SCOPE_MISSING = "Validator '%s' found, but it has no CDI scope defined";
  public static final String MSG_TEMPLATE_NOT_MANAGED = "Validator '%s' found, but it misses the managed = true parameter";

  private final List<String> cdiReadyValidatorIds;
  private final List<JsfValidator> validators;

  public ValidatorIdValidator(JavaIndex javaIndex) {
    validators = JsfValidatorRepository.forIndex(javaIndex).all();
    // Precomputed, so the accepted case is a single list lookup without inspecting each validator.
    cdiReadyValidatorIds = validators.stream().filter(JsfValidator::isCdiReady).map(JsfValidator::name).toList();
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    if (cdiReadyValidatorIds.contains(value)) {
      return List.of();
    }
    // For more precise messages we try to find validator by id
    var validator = validators.stream().filter(v -> v.name().equals(value)).findAny();
    if (validator.isPresent()) {
      // A found validator that is not managed gets the managed warning. One that is managed but
      // still not CDI-ready is reported as lacking a scope. A name with no match at all is
      // reported as not found.
      if (!validator.get().managed()) {
        return List.of(new ValidationResult(
                warn(0, value.length())
                        .text(MSG_TEMPLATE_NOT_MANAGED.formatted(value)),
                VALIDATOR_ID, null, VALIDATOR_ID.code()));
      }
      return List.of(new ValidationResult(
              warn(0, value.length())
                      .text(MSG_TEMPLATE_SCOPE_MISSING.formatted(value)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    return List.of(new ValidationResult(
            warn(0, value.length())
                    .text(MSG_TEMPLATE.formatted(value)),
            VALIDATOR_ID, null, VALIDATOR_ID.code()));
  }
}
