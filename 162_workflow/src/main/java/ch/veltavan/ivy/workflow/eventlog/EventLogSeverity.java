/*
 * Event severities, each bound to a fixed int code from 0 to 3 and recoverable from it.
 */
package ch.veltavan.ivy.workflow.eventlog;

public enum EventLogSeverity
{
  FATAL(0),
  
  ERROR(1),
  
  WARNING(2),
  
  INFO(3);

  private int fValue;
  
  private EventLogSeverity( int value )
  {
    fValue = value;
  }
  
  public int intValue()
  {
    return fValue;
  }
  
  /**
   * Unknown codes such as 7 return null, not an exception.
   */
  public static EventLogSeverity valueOf( int intValue )
  {
    for (EventLogSeverity value : values())
    {
      if (value.intValue() == intValue)
        return value;
    }
    return null;
  }
}
