/*
 * Parses an EL expression string with Apache EL's ExpressionBuilder and hands the tree, the source
 * text and the accepted types to a new ElNodeValidator on each call. A parse failure, and any
 * other runtime exception raised while validating, is reported as a single syntax-error warning
 * that spans the whole expression. Callers therefore get a list in these cases instead of an
 * exception.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElExpression;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElMethodArgumentsValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import jakarta.el.ELException;

import java.util.List;

import org.apache.el.lang.ExpressionBuilder;
import org.apache.el.parser.Node;

/**
 * Validates EL expressions
 */
public class ElValidatorImpl implements ElValidator
{
  private final ElContext context;
  private final ElMethodArgumentsValidator methodArgsValidator;

  public ElValidatorImpl(ElContext context, ElMethodArgumentsValidator methodArgsValidator)
  {
    this.context = context;
    this.methodArgsValidator = methodArgsValidator;
  }

  @Override
  public List<ValidationResult> validate(ElExpression expression, ElType expectedType)
  {
    // The single expected type is wrapped in a one-element list and validated the same way as
    // several accepted types.
    return validate(expression, List.of(expectedType));
  }

  @Override
  public List<ValidationResult> validate(ElExpression expression, List<ElType> expectedTypes)
  {
    try
    {
      Node node = ExpressionBuilder.createNode(expression.expression());
      // The node validator holds the expected types, so a fresh instance is created for each call.
      return new ElNodeValidator(context, methodArgsValidator, expectedTypes).validate(node, expression.expression());
    }
    catch (ELException ex)
    {
      // jakarta.el.ELException is itself a RuntimeException, so this handler must come before the
      // general one or parse errors would be reported as internal errors.
      return List.of(syntaxError(expression, parserMessage(ex)));
    }
    catch (RuntimeException ex)
    {
      // Any other runtime exception is reported as a warning
      // that the expression could not be analyzed.
      return List.of(syntaxError(expression, internalErrorMessage(ex)));
    }
  }

  private ValidationResult syntaxError(ElExpression expression, String message)
  {
    // The warning covers offsets 0 to the expression's length, because no error position is taken
    // from the exception.
    return new ValidationResult(
      ProjectValidatorResult.Message.warn(0, expression.expression().length()).text(message),
      ValidationCode.SYNTAX_ERROR,
      List.of(),
      "el-validator");
  }

  private String parserMessage(ELException ex)
  {
    var msg = ex.getMessage();
    // The cause's message is appended on a new line when there is a cause; for example, "X" with
    // cause "Y" gives "X\nY".
    if (ex.getCause() != null)
    {
      msg += "\n" + ex.getCause().getMessage();
    }
    return msg;
  }

  private String internalErrorMessage(RuntimeException ex)
  {
    return "Internal error while analyzing this expression: " + ex.getMessage();
  }
}
