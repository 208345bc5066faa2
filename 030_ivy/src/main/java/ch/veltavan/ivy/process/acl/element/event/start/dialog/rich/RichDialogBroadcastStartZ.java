package ch.veltavan.ivy.process.acl.element.event.start.dialog.rich;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.DialogEventStartZ;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogBroadcastStart;

public class RichDialogBroadcastStartZ extends DialogEventStartZ implements RichDialogBroadcastStart
{
  public RichDialogBroadcastStartZ(ZObject legacyZO)
  {
    super(legacyZO);
  }

  @Override
  public String getAcceptedBroadcastName()
  {
    // A ClassCastException is thrown if anything other than a String is stored under this
    // aspect. The setter below writes the same key.
    return findAspect(Aspects.RICH_DIALOG_BROADCAST_NAME);
  }

  @Override
  public void setAcceptedBroadcastName(String broadcastName)
  {
    setAspect(Aspects.RICH_DIALOG_BROADCAST_NAME, broadcastName);
  }
}
