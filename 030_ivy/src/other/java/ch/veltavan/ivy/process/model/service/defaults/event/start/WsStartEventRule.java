/*
 * Gives a new web service start its defaults: the role Everybody, the INACTIVE user-defined
 * exception setting, and a unique signature based on "call". The name of that signature, formatted
 * by HdStartRuleHelper.AS_NAME, becomes the shape label.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start;

import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;
import ch.veltavan.ivy.process.model.service.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdStartRuleHelper;

import java.util.function.Function;

public class WsStartEventRule extends DefaultInscriptionService.TypedDefaultValueRule<WebserviceStart>
{
  /**
   * Maps a signature to a link name, so a signature named call gives call.ivp.
   */
  public static final Function<CallSignature,String> AS_LINK = signature -> signature.getName() + ".ivp";
  public static final String DEFAULT_SIGNATURE_NAME = "call";

  public WsStartEventRule()
  {
    super(WebserviceStart.class);
  }

  @Override
  public void setDefault(WebserviceStart start)
  {
    start.setRequiredPermissions(start.getRequiredPermissions().setRole("Everybody"));
    start.setUserDefinedException(WebserviceProcessException.INACTIVE);
    setUniqueName(start);
  }

  /**
   * Static, so it can be reused outside setDefault. The label is written after generateFor so it
   * reflects the new signature; unlike the request start, no link name is set here.
   */
  public static void setUniqueName(WebserviceStart myself)
  {
    new UniqueSignatureService(myself).generateFor(DEFAULT_SIGNATURE_NAME);
    myself.getShape().getLabel().setText(HdStartRuleHelper.AS_NAME.apply(myself.getSignature()));
  }
}
