package ch.veltavan.util.date;

import java.time.Duration;
import java.time.Instant;
import java.util.function.UnaryOperator;

/**
 * Manages a timeout, normally something like a
 * "deadline" or "end time" or "until".
 * <br>
 * The Timeout can be frozen at a point in time,
 * and then can be calculated if during this period,
 * a defined duration was exceeded.
 * <p>
 * By default, the internal {@link Now} utility is used,
 * so a manipulation in this utility can be used.
 */
public final class Timeout
{
  private final Duration duration;
  private static UnaryOperator<Duration> manipulator = UnaryOperator.identity();

  private Timeout(Duration duration)
  {
    this.duration = duration;
  }

  public static Timeout of(Duration duration)
  {
    return new Timeout(duration);
  }

  public Period start()
  {
    return new Period(manipulator.apply(duration));
  }

  /**
   * Allows to change the duration, e.g. to be significant longer or crunch.
   * <p>
   * This is mostly used for tests.
   * If you manipulate the timeout, you must call {@link #reset()} at the end, else you influence other tests!
   *
   * @param durationModifier may never be null
   */
  public static void manipulate(UnaryOperator<Duration> durationModifier)
  {
    manipulator = durationModifier;
  }

  public static void reset()
  {
    manipulator = UnaryOperator.identity();
  }

  public static final class Period
  {
    private final Instant endTime;

    /**
     * Creates a {@link Timeout.Period}
     * @param timeout duration
     */
    public Period(Duration timeout)
    {
      this.endTime = Now.asInstant().plus(timeout);
    }

    /**
     * True if and only if the {@link #endTime} is not yet reached.
     * @return false if timeout is exceeded, else true
     */
    public boolean notReached()
    {
      return !reached();
    }

    /**
     * True if and only if the {@link #endTime} is reached.
     * @return true if timeout is exceeded, else false
     */
    public boolean reached()
    {
      return Now.asInstant().isAfter(endTime);
    }
  }
}
