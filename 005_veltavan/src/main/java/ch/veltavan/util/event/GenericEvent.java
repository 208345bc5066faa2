package ch.veltavan.util.event;

import java.util.EventObject;

/**
 * Tells that something changed at its source, without further details.
 */
public class GenericEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  /**
   * @param source the object at which the event happened
   */
  public GenericEvent(Object source)
  {
    super(source);
  }
}
