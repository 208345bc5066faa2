/*
 * Event object for broadcast events raised from a rich dialog source. The two constructors that
 * take a description reject any description not marked as broadcast. The copy constructor rebuilds
 * an existing event, with the same description, source and parameter, for one receiving panel.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.exec.RdEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;

public class RdBroadcastEvent extends RdEvent
{
  private static final long serialVersionUID = 1L;

  /**
   * Set only by the copy constructor. Events built from a description keep a null receiver.
   */
  private IRichDialogPanel fReceiver;

  public RdBroadcastEvent(IRdFiredEventDesc eventDesc, Object sourcePanel)
  {
    this(eventDesc, sourcePanel, null);
  }

  public RdBroadcastEvent(IRdFiredEventDesc eventDesc, Object sourcePanel, Object payload)
  {
    super(eventDesc, sourcePanel, payload);
    // The broadcast check runs after the superclass constructor has built the base event.
    // RdPanelEvent applies the opposite check.
    if (!eventDesc.isBroadcast())
    {
      throw new IllegalArgumentException("EventDescription has wrong type: "
              + "must be BROADCAST");
    }
  }

  /**
   * Produces a per-receiver copy. There is no broadcast check here because the description comes
   * from an event that already passed one.
   */
  public RdBroadcastEvent(RdBroadcastEvent originalEvent, IRichDialogPanel receiver)
  {
    super(originalEvent.getEventDesc(), originalEvent.getSource(), originalEvent.getParameter());
    fReceiver = receiver;
  }

  public IRichDialogPanel getReceiver()
  {
    return fReceiver;
  }

  public IRdFiredEventDesc.BroadcastScope getBroadcastScope()
  {
    return getEventDesc().getBroadcastScope();
  }

  @Override
  public String toString()
  {
    return super.toString() + " [broadcast, scope=" + getBroadcastScope() + "]";
  }
}
