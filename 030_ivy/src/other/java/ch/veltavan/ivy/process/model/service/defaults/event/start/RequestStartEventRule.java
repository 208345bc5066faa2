/*
 * Gives a new request start its defaults: it is started by HTTP request rather than triggered,
 * shown on the start list, creates a non-persistent task, requires the role Everybody and attaches
 * to the business case. It also gets a unique signature with a matching .ivp link name.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start;

import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.service.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.update.rule.RequestStartName;

import java.util.function.Function;

public class RequestStartEventRule extends DefaultInscriptionService.TypedDefaultValueRule<RequestStart>
{
  /**
   * Builds the link from the signature name, so a signature named start gives start.ivp.
   */
  public static final Function<CallSignature,String> AS_LINK = signature -> signature.getName() + ".ivp";

  public RequestStartEventRule()
  {
    super(RequestStart.class);
  }

  @Override
  public void setDefault(RequestStart start)
  {
    start.setTriggerable(false);
    start.setStartByHttpRequestAllowed(true);

    start.setTaskOnCreationPersistent(false);
    start.setVisibleOnStartList(true);

    start.setRequiredPermissions(start.getRequiredPermissions().setRole("Everybody"));
    start.setCaseConfig(start.getCaseConfig().setAttachToBusinessCase(true));
    setUniqueName(start);
  }

  /**
   * Static, so it can be called outside setDefault. The link is computed after generateFor so it
   * uses the new signature, and startName.update() runs last.
   */
  public static void setUniqueName(RequestStart myself)
  {
    RequestStartName startName = new RequestStartName(myself);
    new UniqueSignatureService(myself).generateFor("start");
    myself.setLinkName(AS_LINK.apply(myself.getSignature()));
    startName.update();
  }
}
