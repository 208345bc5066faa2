/*
 * Turns a failure count into the time of the next processing attempt, using a stepped backoff.
 * getNext picks the delay: 150 seconds, then 5 minutes doubling up to 640 minutes. in adds that
 * delay to the current time.
 */
package ch.veltavan.ivy.workflow.restricted;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * DO NOT USE: reserved for internal purposes only.
 */
public class NextProcessingAfterFailureTimestamp
{
  public static Date getNext(int numberOfFailures)
  {
    switch (numberOfFailures)
    {
      case 1:
        return in(150, TimeUnit.SECONDS);
      case 2:
        return in(5, TimeUnit.MINUTES);
      case 3:
        return in(10, TimeUnit.MINUTES);
      case 4:
        return in(20, TimeUnit.MINUTES);
      case 5:
        return in(40, TimeUnit.MINUTES);
      case 6:
        return in(80, TimeUnit.MINUTES);
      case 7:
        return in(160, TimeUnit.MINUTES);
      case 8:
        return in(320, TimeUnit.MINUTES);
      case 9:
        return in(640, TimeUnit.MINUTES);
      // Counts of 0, negative counts and counts of 10 or more all fall through to a fixed 21-hour
      // delay.
      default:
        return in(21, TimeUnit.HOURS); 
    }
  }

  private static Date in(int duration, TimeUnit unit)
  {
    Date timestamp = new Date();
    // Example: for 5 minutes, toMillis gives 300000, which is added to the current epoch
    // milliseconds.
    timestamp.setTime(timestamp.getTime() + unit.toMillis(duration));
    return timestamp;
  }
}
