/*
 * Sits in front of an optional ElMethodArgumentsValidator and delegates only when one exists, the
 * call's argument count equals the method's parameter count, and each argument has exactly one
 * known value. Those values are then passed in call order. In all other cases, and when the
 * delegate returns null, the result is an empty list.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElMethodArgumentsValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

import java.util.List;

/**
 * Wrapper for {@link ElMethodArgumentsValidator}. Checks also that the call
 * matches with the method definition like parameter count, etc.
 */
public class MethodArgumentsValidator
{
  private final ElMethodArgumentsValidator methodArgsValidator;

  public MethodArgumentsValidator(ElMethodArgumentsValidator methodArgsValidator)
  {
    this.methodArgsValidator = methodArgsValidator;
  }

  public List<ValidationResult> validate(ElType.ElMethod method, ElNodeVisitor.Arg arg)
  {
    if (methodArgsValidator == null)
    {
      return List.of();
    }
    if (method.parameters().size() != arg.methodArgs().size())
    {
      return List.of();
    }
    // An argument without exactly one known value, such as a variable whose value cannot be known,
    // skips the check so that values are never paired with the wrong parameters.
    if (arg.methodArgs().stream().anyMatch(a -> a.arguments().size() != 1))
    {
      return List.of();
    }

    var args = arg.methodArgs().stream()
            .flatMap(a -> a.arguments().stream())
            .toList();
    var warnings = methodArgsValidator.validate(method, args);
    if (warnings == null)
    {
      return List.of();
    }
    return warnings;
  }

}
