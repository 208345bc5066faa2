/*
 * Fills in default values for dialog event starts: the static pass sets the GUID to an empty
 * string, and the dynamic pass generates a real GUID and gives the start a unique name.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start.hd;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.unique.UniqueNameService;
import ch.veltavan.ivy.process.model.service.update.rule.SynchNameWithSignature;
import ch.veltavan.util.GuidUtil;

public class HdEventStartRule extends DefaultInscriptionService.TypedDefaultValueRule<DialogEventStart>
{
  public HdEventStartRule()
  {
    super(DialogEventStart.class);
  }
  
  @Override
  public void setStaticDefaults(DialogEventStart myself)
  {
    myself.setGuid("");
  }

  @Override
  public void setDynamicDefaults(DialogEventStart myself)
  {
    myself.setGuid(GuidUtil.generateID());
    setUniqueName(myself);
  }

  /**
   * Asks a UniqueNameService bound to the new start for the next name built on the base "event",
   * then applies it through SynchNameWithSignature instead of a plain setter. It is public and
   * static, so it can be called without a rule instance.
   */
  public static void setUniqueName(DialogEventStart newStart)
  {
    UniqueNameService<DialogEventStart> uniqueNameService = new UniqueNameService<>(newStart);
    String nextName = uniqueNameService.getNextName("event");
    SynchNameWithSignature.updateName(newStart, nextName);
  }
}
