/*
 * Validates an EL expression against one or several expected types, returning results that carry a
 * ValidationCode; of wires a context to an argument checker.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.impl.ElValidatorImpl;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

import java.util.List;

public interface ElValidator {

  public static final String VALIDATOR_CODE = "el-validator";

  List<ValidationResult> validate(ElExpression expression, ElType expectedType);

  List<ValidationResult> validate(ElExpression target, List<ElType> expectedTypes);

  static ElValidator of(ElContext context) {
    // Uses the no-op checker, so this argument checker never adds results.
    return of(context, ElMethodArgumentsValidator.NO_METHOD_ARGUMENTS_VALIDATION);
  }

  static ElValidator of(ElContext context, ElMethodArgumentsValidator methodArgsValidator) {
    return new ElValidatorImpl(context, methodArgsValidator);
  }

}
