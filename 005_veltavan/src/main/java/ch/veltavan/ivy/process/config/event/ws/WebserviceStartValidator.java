/*
 * Checks a Web Service Start element by taking each aspect's configurator from the shared
 * WebserviceStartConfigurator and handing it to that aspect's validator along with the same
 * validation context. The checks cover input parameters, result, protection, user exception, the
 * customized JAX-WS class, task, case and the process kind. Every validator adds its messages to
 * ctx.result() and none of them stops the others, so one run reports every problem it finds.
 */
package ch.veltavan.ivy.process.config.event.ws;

import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierValidator;
import ch.veltavan.ivy.process.config.event.start.ResultValidator;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedElementValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierValidator;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class WebserviceStartValidator implements ElementValidator
{
  private final WebserviceStartConfigurator configurator;
  /**
   * Message for the AllowedInProcessValidator check, which reports this start when its process is
   * not of kind WEB_SERVICE.
   */
  public static final String NOT_ALLOWED_IN_PROCESS_MESSAGE = "A Web Service Start should only be used inside a Web Service Process.";
  
  public WebserviceStartValidator(WebserviceStartConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    // The validators run in a fixed order, so messages appear in the result in the same order
    // every time.
    new WsProcessStartParameterValidator(configurator.toInputParamConfigurator(), ctx).validate();
    new ResultValidator(configurator.toResultConfigurator(), ctx).validate();
    new ProtectedElementValidator(configurator.toProtectedStartConfigurator(), ctx).validate();
    new UserExceptionValidator(configurator.toUserExceptionConfiguration(), ctx).validate();
    validateWsClass(ctx);
    validateTask(configurator.toTaskModifierConfigurator(), ctx);
    new CaseModifierValidator(configurator.toCaseModifierConfigurator(), ctx).validate(); 
    new AllowedInProcessValidator(configurator, ctx).onlyAllowedIn(NOT_ALLOWED_IN_PROCESS_MESSAGE, ProcessKind.WEB_SERVICE).validate();
  }

  private void validateWsClass(ProcessValidationContext ctx)
  {
    var customizedJaxWsBean = configurator.findCustomizedJaxWsBean();
    // An info message is added only when a customized bean is found and its file exists; an absent
    // Optional adds nothing.
    if (customizedJaxWsBean.isPresent() && customizedJaxWsBean.get().exists())
    {
      var msg = ProjectValidatorResult.Message.info().text("This Web Service Process is implemented by a customized Java file in the src-folder which is under control of the Developer.");
      ctx.result().add(msg);
    }
  }

  /**
   * Calls the header, custom field and code checks one by one rather than a single validate(), so
   * only these three task aspects are checked here.
   */
  private static void validateTask(TaskModifierConfigurator taskConfigurator, ProcessValidationContext ctx)
  {
    var taskModifierValidator = new TaskModifierValidator(taskConfigurator, ctx);
    taskModifierValidator.validateHeader();
    taskModifierValidator.validateCustomFields();
    taskModifierValidator.validateCode();
  }
}
