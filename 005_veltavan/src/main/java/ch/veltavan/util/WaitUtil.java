package ch.veltavan.util;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Waits until a condition is true, checking it every 100 ms or a given interval (see
 * {@link ch.veltavan.util.wait.WaitUtil}, which does the waiting).
 */
public final class WaitUtil
{
  private WaitUtil()
  {
  }

  /**
   * @throws TimeoutException if the condition is not true within the timeout
   */
  public static void await(BooleanSupplier condition, long timeout, TimeUnit unit) throws TimeoutException
  {
    new ch.veltavan.util.wait.WaitUtil(condition)
            .timeout(Duration.of(timeout, unit.toChronoUnit()))
            .start();
  }

  /**
   * @throws TimeoutException if the condition is not true within the timeout; a condition that
   *           gives null counts as not true
   */
  public static void await(Supplier<Boolean> condition, long timeout, TimeUnit unit) throws TimeoutException
  {
    await(() -> Boolean.TRUE.equals(condition.get()), timeout, unit);
  }

  /**
   * @param beforeSleep run after each failed check, before waiting for the next one; may be null
   * @param intervalMillis the time between two checks in milliseconds
   * @throws TimeoutException if the condition is not true within the timeout
   */
  public static void await(BooleanSupplier condition, long timeout, TimeUnit unit, Runnable beforeSleep,
          long intervalMillis) throws TimeoutException
  {
    new ch.veltavan.util.wait.WaitUtil(condition)
            .timeout(Duration.of(timeout, unit.toChronoUnit()))
            .runnableBeforeSleep(beforeSleep)
            .interval(Duration.ofMillis(intervalMillis))
            .start();
  }
}
