package ch.veltavan.util.failure;

import ch.veltavan.util.date.Now;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;

/**
 * Creates a new timestamp each time when we want to start again an execution
 *
 * <p>After a lot of tries it will give a timestamp much in the future
 *
 */
public class NextProcessingAfterFailureTimestamp
{
  /**
   * Same value as the first failure step, 2:30 min.
   */
  public static final Duration FIRST_TIMEOUT = Duration.ofSeconds(150);

  /**
   * A fixed row of durations
   *
   * @param numberOfFailures how often the processing has failed so far
   * @return the timestamp of the next processing
   */
  public static Date getNext(int numberOfFailures)
  {
    return in(getNextDuration(numberOfFailures));
  }

  /**
   * Doubles from 2:30 min at failure 1 up to 640 min at failure 9. Zero, negative and 10 or more
   * failures all fall back to 21 hours.
   */
  public static Duration getNextDuration(int numberOfFailure)
  {
    Duration duration;
    switch (numberOfFailure)
    {
      case 1:
        duration = Duration.ofSeconds(2*60+30); // 2:30 min
        break;
      case 2:
        duration = Duration.ofMinutes(5);
        break;
      case 3:
        duration = Duration.ofMinutes(10);
        break;
      case 4:
        duration = Duration.ofMinutes(20);
        break;
      case 5:
        duration = Duration.ofMinutes(40);
        break;
      case 6:
        duration = Duration.ofMinutes(80);
        break;
      case 7:
        duration = Duration.ofMinutes(160); // 2:40h
        break;
      case 8:
        duration = Duration.ofMinutes(320); //5:20h
        break;
      case 9:
        duration = Duration.ofMinutes(640); //10:40h
        break;
      default:
        duration = Duration.ofHours(21);
    }
    return duration;
  }

  private static Date in(Duration duration)
  {
    // The current time comes from Now, not from the system clock directly.
    Date now = Now.asDate("failure");
    Instant instant = now.toInstant();
    instant = instant.plus(duration);
    return Date.from(instant);
  }
}
