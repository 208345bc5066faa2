/*
 * Processing states used by event-log entries, each bound to a fixed int code from 0 to 4.
 */
package ch.veltavan.ivy.workflow.eventlog;

public enum EventLogStatus
{
  WAITING(0),
  
 PENDING(1),
  
 PROCESSING(2),
 
 PROCESSED(3),
 
 FAILED(4);
 
 private int fValue;
 
 private EventLogStatus( int value)
 {
   fValue = value;
 }
 
 public int intValue()
 {
   return fValue;
 }
 
 /**
  * Linear scan over the constants; a code outside 0 to 4 returns null.
  */
 public static EventLogStatus valueOf( int state )
 {
   for (EventLogStatus eventLogStatus : values())
   {
     if (eventLogStatus.intValue() == state)
       return eventLogStatus;
   }
   return null;
 }
}
