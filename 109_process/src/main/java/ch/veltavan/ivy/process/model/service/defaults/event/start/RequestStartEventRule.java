/*
 * Fills a new request start with its starting values. It gets name and signature "start", is not
 * triggerable and has no persistent task on creation. It also gets a request visible on the start
 * list, anonymous-access permissions and an empty task config under a fixed identifier. Its case
 * config is attached to the business case. The dynamic step makes the signature unique and syncs
 * the name to it.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start;

import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.unique.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.update.rule.SynchNameWithSignature;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.function.Function;

public class RequestStartEventRule extends DefaultInscriptionService.TypedDefaultValueRule<RequestStart>
{
  /**
   * Builds link text by appending ".ivp" to the signature name; a signature named "start" gives
   * "start.ivp".
   */
  public static final Function<CallSignature, String> AS_LINK = signature -> signature.getName() + ".ivp";
  private static final TaskIdentifier TASK_IDENTIFIER = new TaskIdentifier("TaskTriggered");
  private static final String START = "start";

  public RequestStartEventRule()
  {
    super(RequestStart.class);
  }

  @Override
  public void setStaticDefaults(RequestStart start)
  {
    start.setName(START);
    start.setSignature(new CallSignature(START));
    start.setTriggerable(false);
    start.setTaskOnCreationPersistent(false);
    start.setRequest(new Request(true).isVisibleOnStartList(true));
    // Anonymous access is allowed, and a failed permission check maps to the default ignorable
    // exception config for the security-forbidden error code.
    var permissions = StartAccessPermissions.create()
        .anonymous()
        .exception(IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_SECURITY_FORBIDDEN))
        .toPermissions();
    start.setRequiredPermissions(permissions);
    start.setTaskConfig(TaskConfig.empty(TASK_IDENTIFIER));
    // Starts from the empty case config with business-case attachment turned on.
    start.setCaseConfig(CaseConfig.EMPTY.attachToBusinessCase(true));
  }

  @Override
  public void setDynamicDefaults(RequestStart start)
  {
    setUniqueName(start);
  }

  public static void setUniqueName(RequestStart myself)
  {
    // Unlike the call sub and web service starts, the name is synced with the full signature name
    // rather than its simple form.
    var startName = new SynchNameWithSignature(myself);
    new UniqueSignatureService(myself).generateFor(START);
    startName.synchWithSignatureName();
  }
}
