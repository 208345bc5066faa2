/*
 * Queued command that turns a system event into a broadcast rich dialog event with application
 * scope and delivers it to each receiving panel. Through optimize, a queued workflow command can
 * absorb a later one with the same category and name by merging their id lists, so only one
 * dispatch stays queued. The receiver collection is kept by reference, not copied.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.RdInterfacePartFactory;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.workflow.WorkflowSystemEvent;
import ch.veltavan.ivy.workflow.WorkflowSystemEventParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Send system events to business objects in rich dialogs.
 */
class DispatchSystemEventCommand extends RichApplicationCommand
{
  /**
   * Replaced by optimize with a merged event, so executeCommand sends whatever merged state exists
   * at run time.
   */
  private SystemEvent<?> fSystemEvent = null;
  private Collection<IRichDialogPanel> fReceivers = null;
  private IRichApplication fApplication;

  /**
   * Send system events to business objects in rich dialogs.
   */
  DispatchSystemEventCommand(SystemEvent<?> systemEvent, Collection<IRichDialogPanel> receivers, IRichApplication application)
  {
    super(false);

    assert (systemEvent != null) : "System event must not be null";
    assert (receivers != null) : "Receiver list must not be null";
    assert (application != null) : "Application must not be null";

    fSystemEvent = systemEvent;
    fReceivers = receivers;
    fApplication = application;
  }

  /*
   * @see ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand#getDescription()
   */
  @Override
  public String getDescription()
  {
    return new StringBuilder().append("Distribute <").append(fSystemEvent).append(">").toString();
  }

  /*
   * @see ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand#executeCommand()
   */
  @Override
  protected void executeCommand()
  {
    // Dots become underscores, for example "a.b.c" becomes "a_b_c", and the result is used as the
    // broadcast event name.
    String eventName = fSystemEvent.getName().replace('.', '_');
    // A fresh unlinked descriptor is built on each execution, so no configured event description
    // is needed.
    IRdFiredEventDesc desc = RdInterfacePartFactory.createUnlinkedRdFiredEventDesc();
    desc.setBroadcastScope(IRdFiredEventDesc.BroadcastScope.APPLICATION);
    desc.setName(eventName);
    // One broadcast event instance is shared by all receivers.
    RdBroadcastEvent broadcastEvent = new RdBroadcastEvent(desc, fApplication, fSystemEvent.getParameter());
    
    // Delivery order follows the iteration order of the receiver collection.
    for (IRichDialogPanel panel : fReceivers)
    {
      panel.getPanelAPI().acceptBroadcastEvent(broadcastEvent);
    }
  }

  /*
   * @see ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand#optimize(ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand)
   * Optimization: only if the command is of the same type and the system-event has the same category and name
   * then the IDs in the system-object get added and the new command does not get added to the queue.
   */
  @SuppressWarnings("unchecked")
  @Override
  public boolean optimize(RichApplicationCommand command)
  {
    // Only workflow events merge; the category equality below then requires the other event to be
    // a workflow event too.
    if (SystemEventCategory.WORKFLOW == fSystemEvent.getCategory() && command instanceof DispatchSystemEventCommand)
    {
      DispatchSystemEventCommand otherCommand = (DispatchSystemEventCommand) command;
      SystemEvent<?> otherEvent = otherCommand.fSystemEvent;
      
      if (fSystemEvent.getCategory() == otherEvent.getCategory() &&
          fSystemEvent.getName().equals(otherEvent.getName()))
      {
        // The casts assume every workflow event carries a WorkflowSystemEventParameter.
        WorkflowSystemEventParameter param = (WorkflowSystemEventParameter)fSystemEvent.getParameter();
        WorkflowSystemEventParameter otherParam = (WorkflowSystemEventParameter)otherEvent.getParameter();
        
        // make sure we have no duplicate ids
        Set<Long> set = new HashSet<Long>(param.getIds());
        // Set union removes duplicates: ids [1,2] and [2,3] give {1,2,3}, and the list built from
        // the HashSet does not keep the original order.
        set.addAll(otherParam.getIds());
        
        // The raw SystemEvent constructor causes the unchecked warning; the workflow object kind
        // comes from this command's parameter and the other command's kind is ignored.
        fSystemEvent = new SystemEvent(fSystemEvent.getCategory(), fSystemEvent.getName(),
                WorkflowSystemEvent.createParameter(param.getWorkflowObjectKind(), new ArrayList<Long>(set)));
        // True tells the caller that the new command's ids are now merged here, so the new command
        // is dropped.
        return true;
      }
    }
    return false;
  }
}
