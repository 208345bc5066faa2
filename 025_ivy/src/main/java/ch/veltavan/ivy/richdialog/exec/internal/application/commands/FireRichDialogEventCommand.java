/*
 * Queued command that fires a rich dialog event from a source panel. Broadcast descriptors become
 * broadcast events that a new BroadcastAgent distributes. All other descriptors become panel
 * events delivered to the event handler stored as an attribute on the source panel's API.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.internal.panel.BroadcastAgent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogEventListener;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.richdialog.exec.restricted.RdPanelEvent;

class FireRichDialogEventCommand extends RichApplicationCommand
{
  private IRdFiredEventDesc fEventDesc;
  private IRichDialogPanel fSourcePanel;
  /**
   * Payload attached unchanged to whichever event is built; any object, including null, is
   * accepted.
   */
  private Object fAttachment;

  FireRichDialogEventCommand(IRdFiredEventDesc eventDesc, Object attachment, IRichDialogPanel sourcePanel)
  {
    super(false, true);
    fEventDesc = eventDesc;
    fSourcePanel = sourcePanel;
    fAttachment = attachment;
  }

  @Override
  public String getDescription()
  {
    return new StringBuilder().append("Fire RichDialog event <").append(fEventDesc.getName()).append(">")
            .toString();
  }

  @Override
  protected void executeCommand() throws Exception
  {
    if (fEventDesc.isBroadcast())
    {
      RdBroadcastEvent bcEvent = new RdBroadcastEvent(fEventDesc, fSourcePanel, fAttachment);
      // A new agent is created for each firing, so no broadcast state carries over between
      // commands.
      BroadcastAgent agent = new BroadcastAgent(bcEvent);
      agent.broadcast();
    }
    else
    {
      RdPanelEvent event = new RdPanelEvent(fEventDesc, fSourcePanel, fAttachment);
      IRichDialogPanelAPI panelApi = fSourcePanel.getPanelAPI();
      // The lookup default is null; if no handler is stored, the assertion fails when enabled,
      // otherwise the call below throws NullPointerException.
      IRichDialogEventListener eventHandler = (IRichDialogEventListener) panelApi
              .getAttribute("richdialog.runtimedata.RichDialogPanelEventHandlerInstance", null);
      assert (eventHandler != null) : "Event handler must not be null. Each panel must have an event handler instance!";
      eventHandler.rdEventFired(event);
    }
  }
}
