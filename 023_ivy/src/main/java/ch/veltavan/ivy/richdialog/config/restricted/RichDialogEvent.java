/*
 * Wraps an EventObject for passing along as a rich dialog event; null is not rejected.
 */
package ch.veltavan.ivy.richdialog.config.restricted;

import java.util.EventObject;

public class RichDialogEvent
{
  private final EventObject sourceEvent;

  public RichDialogEvent(EventObject sourceEvent)
  {
    this.sourceEvent = sourceEvent;
  }
  
  public EventObject getSourceEvent()
  {
    return sourceEvent;
  }
}
