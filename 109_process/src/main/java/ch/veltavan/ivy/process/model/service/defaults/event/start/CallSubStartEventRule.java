/*
 * Gives new callable sub-process starts a signature named "call". The dynamic step asks a
 * unique-signature service to generate a signature from that base. It then brings the element name
 * in line with the simple form of the result.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start;

import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.unique.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.update.rule.SynchNameWithSignature;

public class CallSubStartEventRule extends DefaultInscriptionService.TypedDefaultValueRule<CallSubStart>
{
  public static final String DEFAULT_SIGNATURE_NAME = "call";

  public CallSubStartEventRule()
  {
    super(CallSubStart.class);
  }

  @Override
  public void setStaticDefaults(CallSubStart start)
  {
    start.setSignature(new CallSignature(DEFAULT_SIGNATURE_NAME));
  }

  @Override
  public void setDynamicDefaults(CallSubStart start)
  {
    setUniqueName(start);
  }

  /**
   * Public and static, so the same rename can be run outside the default-value flow, on any call
   * sub start passed in.
   */
  public static void setUniqueName(CallSubStart myself)
  {
    // The synchroniser is bound to the element before the signature is regenerated; syncing comes
    // last, so the name follows the generated signature.
    var startName = new SynchNameWithSignature(myself);
    new UniqueSignatureService(myself).generateFor(DEFAULT_SIGNATURE_NAME);
    startName.synchWithSimpleSignature();
  }
}
