/*
 * Wraps a widget event object that was raised at runtime as a rich dialog event. At construction
 * it also encodes the event, together with a hint, into an IWidgetEvent that callers read through
 * getWidgetEvent.
 */
package ch.veltavan.ivy.richdialog.exec.eventdispatch;

import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.impl.WidgetEvent;
import ch.veltavan.ivy.richdialog.config.restricted.RichDialogEvent;
import ch.veltavan.ivy.richdialog.exec.internal.eventdispatch.EventObjectEncoder;

import java.util.EventObject;

/**
 * Generic representation of an event which occurs at runtime at
 * any type of Widget
 */
public class UlcRuntimeEvent extends RichDialogEvent
{
  /**
   * Computed once in the constructor and never reassigned, so every call returns the same widget
   * event.
   */
  private final IWidgetEvent widgetEvent;

  public UlcRuntimeEvent(EventObject event, IWidgetEventAction.Spec hint)
          throws InvalidFormatException
  {
    super(event);
    // If encoding fails, the InvalidFormatException escapes the constructor, so no instance exists
    // without a widget event.
    widgetEvent = new WidgetEvent(EventObjectEncoder.encode(event, hint));
  }

  public IWidgetEvent getWidgetEvent()
  {
    return widgetEvent;
  }

}
