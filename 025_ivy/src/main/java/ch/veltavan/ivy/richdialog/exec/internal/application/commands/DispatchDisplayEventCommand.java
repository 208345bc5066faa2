/*
 * Queued command that delivers a display event to the panel that is its source. Panels
 * implementing the binary panel interface get load or unload called directly with the event's
 * display; any other event type is only logged. Other panels are handed to the event dispatcher
 * only if their panel API reports a process model version, otherwise a warning is logged.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.display.DisplayEvent;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.internal.eventdispatch.EventDispatcher;
import ch.veltavan.ivy.richdialog.exec.panel.IBinaryRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;

/**
 * Dispatch custom display events.
 */
class DispatchDisplayEventCommand extends RichApplicationCommand
{  
  private static final Logger LOGGER = Logger.getClassLogger(DispatchDisplayEventCommand.class);
  
  /**
   * Event given to the constructor; it is not null-checked, so a null argument fails only in
   * getDescription or executeCommand.
   */
  private DisplayEvent fDisplayEvent = null;

  /**
   * Dispatch custom display events.
   * @param displayEvent
   */
  DispatchDisplayEventCommand(DisplayEvent displayEvent)
  {
    super(false);
    fDisplayEvent = displayEvent;
  }

  @Override
  public String getDescription()
  {
    // The description uses the event's panel, while execution uses the event's source; the cast
    // throws ClassCastException if that panel is not a ULCComponent.
    WidgetPath wp = new WidgetPath((ULCComponent) fDisplayEvent.getPanel());
    return new StringBuilder().append("Dispatch display event: <").append(fDisplayEvent.getEventType()).append(", ").append(wp).append(">").toString();
  }

  @Override
  protected void executeCommand() throws Exception
  {
    // The source must be a rich dialog panel, or this cast throws ClassCastException.
    IRichDialogPanel panel = (IRichDialogPanel)fDisplayEvent.getSource();
    if (panel instanceof IBinaryRichDialogPanel)
    {
      IPanelDisplay display = fDisplayEvent.getDisplay();
      IBinaryRichDialogPanel binaryPanel = (IBinaryRichDialogPanel)panel;
      // Load is tested before unload, so load wins for an event reporting both.
      if (fDisplayEvent.isLoad())
      {
        binaryPanel.load(display);
      }
      else if(fDisplayEvent.isUnload())
      {
        binaryPanel.unload(display);
      }
      else
      {
        LOGGER.warn("Display event {0} is not supported byr binary panels and was not dispatched", fDisplayEvent.getEventType(), panel.getClass().getSimpleName());
      }
          
    }
    else
    {
      IProcessModelVersion pmv = panel.getPanelAPI().getProcessModelVersion();
      // The version is only tested for null, as the sign of a process-based implementation.
      if (pmv != null)
      {
        // The event's own type is passed as the dispatch key.
        EventDispatcher.dispatch(fDisplayEvent, fDisplayEvent.getEventType());
      }
      else
      {
        LOGGER.warn("Display event {0} could not be dispatched, because target panel <{1}> has neither binary nor process-based implementation", fDisplayEvent.getEventType(), panel.getClass().getSimpleName());
      }
    }
  }
}
