/*
 * Sets static defaults on an HTML dialog start: a unique signature based on "start", a label
 * showing that signature's name, and a new GUID.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start.hd;

import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.service.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.util.GuidUtil;

public class HdInitStartRule extends DefaultInscriptionService.TypedDefaultValueRule<HtmlDialogStart>
{
  public HdInitStartRule()
  {
    super(HtmlDialogStart.class);
  }

  @Override
  public void setStaticDefaults(HtmlDialogStart element)
  {
    new UniqueSignatureService(element).generateFor("start");
    // This must follow generateFor, because the label is read from the signature that call just
    // produced.
    element.getShape().getLabel().setText(HdStartRuleHelper.getElementSignatureName(element));
    element.setGuid(GuidUtil.generateID());
  }

}
