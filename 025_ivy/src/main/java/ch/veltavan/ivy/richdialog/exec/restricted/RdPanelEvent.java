/*
 * Event raised by a single panel that must not be a broadcast. Construction throws
 * IllegalArgumentException when the description is marked as broadcast, which keeps these events
 * apart from RdBroadcastEvent.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.exec.RdEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;

public class RdPanelEvent extends RdEvent
{
  private static final long serialVersionUID = 1L;

  public RdPanelEvent(IRdFiredEventDesc eventDesc, IRichDialogPanel sourcePanel)
  {
    this(eventDesc, sourcePanel, null);
  }

  public RdPanelEvent(IRdFiredEventDesc eventDesc, IRichDialogPanel sourcePanel, Object payload)
  {
    super(eventDesc, sourcePanel, payload);
    if (eventDesc.isBroadcast())
    {
      throw new IllegalArgumentException("EventDescription has wrong type: " + "is BROADCAST");
    }
  }
}
