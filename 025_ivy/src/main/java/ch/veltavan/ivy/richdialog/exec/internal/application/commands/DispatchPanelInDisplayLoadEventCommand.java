/*
 * Queued command that passes a display event to the listeners of its display. It does so by
 * casting that display's panel display API to the display event dispatcher, which throws
 * ClassCastException for any other implementation. The description shows the event type and the
 * widget path of the event's panel.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.display.DisplayEvent;
import ch.veltavan.ivy.richdialog.exec.internal.display.DisplayEventDispatcher;

import com.solvozo.base.application.ULCComponent;

public class DispatchPanelInDisplayLoadEventCommand extends RichApplicationCommand
{
  private DisplayEvent fDisplayEvent = null;

  /**
   * Calls the superclass's no-argument constructor, unlike the sibling commands, which pass flags.
   */
  public DispatchPanelInDisplayLoadEventCommand(DisplayEvent displayEvent)
  {
    fDisplayEvent = displayEvent;
  }

  @Override
  protected void executeCommand() throws Exception
  {
    ((DisplayEventDispatcher)fDisplayEvent.getDisplay().getPanelDisplayAPI()).dispatchToListeners(fDisplayEvent);
  }

  @Override
  public String getDescription()
  {
    WidgetPath wp = new WidgetPath((ULCComponent) fDisplayEvent.getPanel());
    return new StringBuilder().append("Dispatch panel in display load event: <").append(fDisplayEvent.getEventType()).append(", ").append(wp).append(">").toString();
  }

}
