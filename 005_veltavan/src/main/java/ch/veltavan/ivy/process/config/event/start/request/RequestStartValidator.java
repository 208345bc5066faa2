/*
 * Validates a RequestStart by running, in order, the checks for input parameters, task modifier,
 * case modifier, request settings and allowed process kinds. All of them report into the same
 * context. Each section validator gets its configurator from RequestStartConfigurator.
 */
package ch.veltavan.ivy.process.config.event.start.request;

import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierValidator;
import ch.veltavan.ivy.process.config.event.start.InputParamValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierValidator;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class RequestStartValidator implements ElementValidator
{
  private final RequestStartConfigurator configurator;
  /**
   * Reported when the process kind is neither NORMAL nor CALLABLE_SUB.
   */
  public static final String NOT_ALLOWED_IN_PROCESS_MESSAGE = "A Request Start should only be used inside a Normal or Sub Process.";

  public RequestStartValidator(RequestStartConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new InputParamValidator(configurator.toInputParamConfigurator(), ctx).validate();
    new TaskModifierValidator(configurator.toTaskModifierConfigurator(), ctx).validate();
    new CaseModifierValidator(configurator.toCaseModifierConfigurator(), ctx).validate();
    // RequestValidator also runs the permission checks of the request through
    // ProtectedElementValidator.
    new RequestValidator(configurator.toRequestModifierConfigurator(), ctx).validate();
    new AllowedInProcessValidator(configurator, ctx)
            .onlyAllowedIn(NOT_ALLOWED_IN_PROCESS_MESSAGE,
                    ProcessKind.NORMAL, ProcessKind.CALLABLE_SUB)
            .validate();
  }
}
