package ch.veltavan.ivy.process.model.service.defaults.event.start.hd;

import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.unique.UniqueNameService;
import ch.veltavan.ivy.process.model.service.update.rule.SynchNameWithSignature;
import ch.veltavan.util.GuidUtil;

public class HdEventStartRule extends DefaultInscriptionService.TypedDefaultValueRule<HtmlDialogEventStart>
{
  public HdEventStartRule()
  {
    super(HtmlDialogEventStart.class);
  }
  
  @Override
  public void setStaticDefaults(HtmlDialogEventStart myself)
  {
    myself.setGuid("");
  }

  @Override
  public void setDynamicDefaults(HtmlDialogEventStart myself)
  {
    myself.setGuid(GuidUtil.generateID());
    setUniqueName(myself);
  }

  /**
   * Public and static so the name can be made unique outside of default creation. The name is
   * based on "event" and then kept in line with the signature.
   */
  public static void setUniqueName(HtmlDialogEventStart newStart)
  {
    UniqueNameService<HtmlDialogEventStart> uniqueNameService = new UniqueNameService<>(newStart);
    String nextName = uniqueNameService.getNextName("event");
    SynchNameWithSignature.updateName(newStart, nextName);
  }
}
