/*
 * Checks a namespace URI against the URNs of all known namespaces. A value containing none of them
 * is reported as unknown. A value that maps to a namespace but is not its current form is reported
 * as deprecated. At most one warning is returned, and it spans the whole value.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.Namespaces;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class NamespaceValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("namespace-validator");
  public static final String MSG_TEMPLATE_DEPRECATED = "Deprecated Namespace '%s'";
  public static final String MSG_TEMPLATE_UNKNOWN = "Unknown Namespace '%s'";
  /**
   * Built once from every constant's URN list, so one namespace can contribute several URNs.
   */
  private static final List<String> KNOWN_NAMESPACES = Arrays.stream(Namespaces.values()).flatMap(ns -> ns.urns().stream()).toList();

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    // A substring test, so a value that only contains a known URN within longer text passes this
    // step.
    if (KNOWN_NAMESPACES.stream().noneMatch(ns -> value.contains(ns))) {
      return List.of(
              new ValidationResult(
                      ProjectValidatorResult.Message.warn(0, value.length())
                              .text(MSG_TEMPLATE_UNKNOWN.formatted(value)),
                      VALIDATOR_ID, null, VALIDATOR_ID.code()
              )
      );
    }
    Namespaces namespace = Namespaces.find(value);
    // If find returns null for a value that passed the substring test, no warning is given.
    if (namespace != null && !namespace.isCurrent(value)) {
      return List.of(new ValidationResult(
                      ProjectValidatorResult.Message.warn(0, value.length())
                              .text(MSG_TEMPLATE_DEPRECATED
                                      .formatted(value)),
                      VALIDATOR_ID, null, VALIDATOR_ID.code()
              )
      );
    }
    return List.of();

  }
}
