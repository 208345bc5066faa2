/*
 * Supplies defaults for dialog starts, and this includes dialog method starts: the base name is
 * "method" for an HtmlDialogMethodStart and "start" for any other DialogStart. The static pass
 * sets a call signature named after that base and an empty GUID. The dynamic pass generates a
 * GUID, makes the signature unique for that base name and then syncs the start's name with the
 * signature.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start.hd;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.unique.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.update.rule.SynchNameWithSignature;
import ch.veltavan.util.GuidUtil;

/**
 * Same rule is used for dialog starts and dialog method starts.
 * Both with a call signature, but a different default name
 */
public class HdStartRule extends DefaultInscriptionService.TypedDefaultValueRule<DialogStart>
{
  public HdStartRule()
  {
    super(DialogStart.class);
  }
  
  @Override
  public void setStaticDefaults(DialogStart target)
  {
    target.setSignature(new CallSignature(name(target)));
    target.setGuid("");
  }
  
  @Override
  public void setDynamicDefaults(DialogStart target)
  {
    target.setGuid(GuidUtil.generateID());

    // Order matters here: generateFor runs after the synchronizer is created and before
    // synchWithSimpleSignature is called, so the sync step sees the already uniquified signature.
    var startName = new SynchNameWithSignature(target);
    new UniqueSignatureService(target).generateFor(name(target));
    startName.synchWithSimpleSignature();
  }

  private String name(DialogStart target)
  {
    if (target instanceof HtmlDialogMethodStart)
    {
      return "method";      
    }
    return "start";
  }
}
