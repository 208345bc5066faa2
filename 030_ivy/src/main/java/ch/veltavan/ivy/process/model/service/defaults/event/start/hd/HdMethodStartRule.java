/*
 * Sets static defaults on an HTML dialog method start the same way as the init start rule, but
 * with "method" as the signature base name. The element gets a unique signature, a matching label
 * and a new GUID.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start.hd;

import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.service.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.util.GuidUtil;

public class HdMethodStartRule extends DefaultInscriptionService.TypedDefaultValueRule<HtmlDialogMethodStart>
{
  public HdMethodStartRule()
  {
    super(HtmlDialogMethodStart.class);
  }

  @Override
  public void setStaticDefaults(HtmlDialogMethodStart element)
  {
    new UniqueSignatureService(element).generateFor("method");
    // This runs after generateFor so that the label matches the new signature.
    element.getShape().getLabel().setText(HdStartRuleHelper.getElementSignatureName(element));
    element.setGuid(GuidUtil.generateID());
  }
}
