/*
 * Checks the error definition of an error end: its error code and its cause expression. Messages
 * go under the "throws" path, with "error" for code problems and "cause" for the expression.
 */
package ch.veltavan.ivy.process.config.event.error;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

public class ErrorThrowerValidator
{
  private static final ProjectValidatorResult.Path where = ProjectValidatorResult.Path.of("throws");
  private final ErrorThrowerConfigurator configurator;
  private final ProcessValidationContext ctx;

  public ErrorThrowerValidator(ErrorThrowerConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateErrorCode();
    validateErrorCause();
  }

  public void validateErrorCode()
  {
    ErrorCode errorCode = configurator.getElement().getErrorDefinition().getErrorCode();
    ProjectValidatorResult.Path id = where.add("error");
    // A default thrown code only gives a warning that names the raw code to be used. The checks
    // below still run, so one code can produce several messages.
    if (errorCode.isDefaultThrownError())
    {
      var msg = ProjectValidatorResult.Message.warn(id)
        .text("No custom Error Code specified on Error End element. '" + errorCode.getRawCode() + "' will be used.");
      ctx.result().add(msg);
    }
    
    // Fails only when both the code and the cause expression are empty. Either one alone is
    // enough.
    if (errorCode.isEmpty() 
            && configurator.getElement().getErrorDefinition().getErrorExpression().isEmpty())
    {
      var msg = ProjectValidatorResult.Message.error(id)
        .text("Either an 'Error Code' or an 'Error Cause' must be set.");
      ctx.result().add(msg);
    }
    
    // Runs on its own, apart from the checks above. An invalid code adds an error that carries the
    // code's own validation message.
    if (!errorCode.isValid())
    {
      var msg = ProjectValidatorResult.Message.error(id)
        .text("Error code: " + errorCode.getValidationMessage());
      ctx.result().add(msg);
    }
  }

  public void validateErrorCause()
  {
    // The cause expression is checked against the cause model and must return the type of the
    // error process variable, resolved from the repositories given to the lambda.
    var validator =
        new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(where.add("cause"))
            .withValidationText("Error cause: {0}")
            .withRequiredReturnType(repos -> IvyScriptProcessVariables.ERROR.getVariableType(repos));
    validator.validateExpression(configurator.getElement().getErrorDefinition().getErrorExpression());
  }
}
