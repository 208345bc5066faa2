/*
 * Fills a new web service start with a "call" signature, permissions carrying the
 * security-forbidden exception config, an inactive user-defined exception, an empty task config
 * under a fixed identifier and an empty case config. The dynamic step generates a unique signature
 * from "call" and syncs the name to its simple form.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start;

import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.unique.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.update.rule.SynchNameWithSignature;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class WsStartEventRule extends DefaultInscriptionService.TypedDefaultValueRule<WebserviceStart>
{
  private static final TaskIdentifier TASK_IDENTIFIER = new TaskIdentifier("TaskTriggered");
  public static final String DEFAULT_SIGNATURE_NAME = "call";

  public WsStartEventRule()
  {
    super(WebserviceStart.class);
  }

  @Override
  public void setStaticDefaults(WebserviceStart start)
  {
    start.setSignature(new CallSignature(DEFAULT_SIGNATURE_NAME));
    // Same security-forbidden exception as the request start, but without the anonymous step that
    // rule adds.
    var permissions = StartAccessPermissions.create()
            .exception(IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_SECURITY_FORBIDDEN))
            .toPermissions();
    start.setRequiredPermissions(permissions);
    start.setUserDefinedException(WebserviceProcessException.INACTIVE);
    start.setTaskConfig(TaskConfig.empty(TASK_IDENTIFIER));
    // Plain empty case config, without the business-case attachment the request start turns on.
    start.setCaseConfig(CaseConfig.EMPTY);
  }

  @Override
  public void setDynamicDefaults(WebserviceStart start)
  {
    setUniqueName(start);
  }

  public static void setUniqueName(WebserviceStart myself)
  {
    // Same order as the call sub start: the synchroniser is bound first, a unique signature is
    // generated from "call", then the name is synced to the simple signature.
    var startName = new SynchNameWithSignature(myself);
    new UniqueSignatureService(myself).generateFor(DEFAULT_SIGNATURE_NAME);
    startName.synchWithSimpleSignature();
  }
}
