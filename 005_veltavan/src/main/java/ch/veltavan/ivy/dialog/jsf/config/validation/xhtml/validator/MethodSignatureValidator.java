/*
 * Validates a method signature string. If it cannot be parsed, the whole value gets one warning.
 * Otherwise the return type and each argument type are checked by a type validator over the given
 * repository, and all findings are returned together. A void return type is not passed to the type
 * validator.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.configuration.view.MethodSignature;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MethodSignatureValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("method-signature-validator");
  public static final String MSG_TEMPLATE = "Invalid method signature '%s'";

  private final AttributeValidator typeValidator;

  public MethodSignatureValidator(TypeRepository types) {
    typeValidator = new TypeValidator(types);
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    // Only a null from parse counts as invalid here; the type names of a parsed signature are
    // checked separately below.
    MethodSignature signature = MethodSignature.parse(value);
    if (signature == null) {
      return List.of(
              new ValidationResult(
                      ProjectValidatorResult.Message.warn(0, value.length())
                              .text(MSG_TEMPLATE.formatted(value)),
                      VALIDATOR_ID, null, VALIDATOR_ID.code()
              )
      );
    }
    // Messages keep their order: the return type first, then the arguments in list order.
    List<ValidationResult> messages = new ArrayList<>();
    if (!JavaClassName.PRIMITIVE_VOID.equals(JavaClassName.of(signature.returnType()))) {
      // The same disabled set goes to the type validator, so its own id can be turned off while
      // parse failures are still reported.
      messages.addAll(typeValidator.validate(signature.returnType(), disabledValidators));
    }
    messages.addAll(signature.argTypes().stream()
            .flatMap(arg -> typeValidator.validate(arg, disabledValidators).stream())
            .toList());
    return messages;
  }
}
