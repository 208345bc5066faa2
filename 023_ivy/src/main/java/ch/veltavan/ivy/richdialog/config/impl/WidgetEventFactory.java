package ch.veltavan.ivy.richdialog.config.impl;

import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.util.ObjectCreationFailedException;

/**
 * Widget event factory singleton
 * 
 */
public class WidgetEventFactory
{
  private static WidgetEventFactory sInstance = null;

  /**
   * Singleton constructor
   */
  private WidgetEventFactory()
  {
  }

  /**
   * @return the singleton instance
   */
  public static WidgetEventFactory getInstance()
  {
    // Created on the first call; there is no synchronization.
    if (sInstance == null)
    {
      sInstance = new WidgetEventFactory();
    }
    return sInstance;
  }

  /**
   * Creates a event object.
   * 
   * @param encodedEvent to decode the event
   * @return the event instance.
   * @throws ObjectCreationFailedException
   */
  public IWidgetEvent createEvent(String encodedEvent) throws ObjectCreationFailedException
  {
    try
    {
      // A format error is wrapped in ObjectCreationFailedException. A null string still fails with
      // NullPointerException.
      return new WidgetEvent(encodedEvent);
    }
    catch (InvalidFormatException ex)
    {
      throw new ObjectCreationFailedException(ex);
    }
  }

  /**
   * Creates the string-encoding for the given event.
   * 
   * @param widgetEvent event
   * @return the encoded string, or null if the event is not a {@link WidgetEvent}.
   */
  public String createEncoding(IWidgetEvent widgetEvent)
  {
    // Subclasses of WidgetEvent are encoded too; any other IWidgetEvent implementation yields
    // null.
    if (widgetEvent instanceof WidgetEvent)
    {
      return ((WidgetEvent) widgetEvent).getEncoding();
    }
    return null;
  }

}
