package ch.veltavan.util.concurrent;

import ch.veltavan.api.API;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Utility for proper and simple polling while testing or waiting for a specific condition.<br>
 * 
 * It provides an easy and fluent way to wait until a specific condition is met.<br>
 * At last:  You can throw away your <code>Thread.sleep(1_000);</code>
 * <p/>
 * Use it like see:
 * To poll until the method "methodToPollUntil"  returns <code>true</code> use:
 * <pre>
 * Poll.await()
 *        .atMost(2, SECONDS)
 *        .withDelay(100, MILLISECONDS)
 *        .until(() -> methodToPollUntil());
 * </pre>
 */
public class Poll
{
  /**
   * Defaults: 100 ms between calls, one minute overall.
   */
  private long delayInMillis = 100;
  private long timeoutInMillis = TimeUnit.MINUTES.toMillis(1);
  private String description;

  /**
   * Creates a new fluent polling object.<br>
   * Use the fluent builder methods {@link #withDelay(long, TimeUnit)},  {@link #withTimeout(long, TimeUnit)}, {@link #withDescription(String)}
   * before calling until.
   * @return instance of the polling object
   */
  public static Poll await()
  {
    return new Poll();
  }

  /**
   * Waits the given delay between calls until the condition is met.
   * @param delay
   * @param timeUnit
   * @return this instance
   */
  public Poll withDelay(long delay, TimeUnit timeUnit)
  {
    API.checkParameterLowerBorder(delay, "delay", 0L);
    API.checkParameterNotNull(timeUnit, "timeUnit");
    // toMillis truncates. A delay of 500 microseconds becomes 0, so polling runs with
    // Thread.sleep(0).
    delayInMillis = timeUnit.toMillis(delay);
    return this;
  }

  /**
   * Timeouts the polling with a {@link TimeoutException} after the given timeout.
   * 
   * @param timeout after how long the polling should time out
   * @param timeUnit the unit of the timeout
   * @return this instance
   */
  public Poll withTimeout(long timeout, TimeUnit timeUnit)
  {
    API.checkParameterLowerBorder(timeout, "timeout", 0L);
    API.checkParameterNotNull(timeUnit, "timeUnit");
    timeoutInMillis = timeUnit.toMillis(timeout);
    return this;
  }

  /**
   * Sets the timeout period. For more readable code use: <code>.atMost(10, SECONDS)</code>.
   * @param timeout timeout duration
   * @param timeUnit unit of the timeout
   * @return this instance with timeout configured
   */
  public Poll atMost(long timeout, TimeUnit timeUnit)
  {
    return withTimeout(timeout, timeUnit);
  }

  /**
   * Sets the description of the polling. The description will be part of the {@link TimeoutException} 
   * as the message.
   * @param description description text of this polling instance
   * @return this instance with a description set
   */
  public Poll withDescription(String description)
  {
    API.checkParameterNotNull(description, "description");
    this.description = description;
    return this;
  }

  /**
   * Polls with the configured timings until the condition is met or a timeout occurs.<br/>
   * This method is <strong>blocking</strong> and waits until either the condition is met or the polling times out.
   * @param condition {@link Callable} what should be executed on each call of the polling.
   * @throws InterruptedException when the condition throws an {@link InterruptedException} 
   * @throws TimeoutException occurs when the polling times out
   * @throws Exception when the condition throws another exception
   */
  public void until(Callable<Boolean> condition) throws InterruptedException, TimeoutException, Exception
  {
    API.checkParameterNotNull(condition, "condition");
    long startTimestamp = System.currentTimeMillis();
    // A do-while runs the condition at least once, even with a timeout of 0.
    do
    {
      // Only an explicit false keeps polling; true or null ends successfully.
      if (!Boolean.FALSE.equals(condition.call()))
      {
        return; 
      }
      // The sleep comes before the timeout check, so waiting can exceed the timeout by one delay
      // plus the call time. With atMost 2 s and a 100 ms delay, expect about 21 calls. An
      // interrupt during the sleep leaves until with InterruptedException.
      Thread.sleep(delayInMillis);
    }
    while (startTimestamp + timeoutInMillis >= System.currentTimeMillis()); 
    if (description == null)
    {
      // The fallback is stored in the field, so a reused instance keeps this description.
      description = condition.toString();
    }
    throw new TimeoutException("Timeout while waiting for " + description);
  }

  /**
   * Polls with the configured timings until the condition is met or a timeout occurs.<br/>
   * This method is <strong>blocking</strong> and waits until either the condition is met or the polling times out.
   * @param condition {@link Callable} what should be executed on each call of the polling.
   * @throws InterruptedException when the condition throws an {@link InterruptedException} 
   * @throws Exception when the condition throws another exception
   * @return {@code true} after the condition is met;{@code false} on timeout
   */
  public boolean untilOrTimeout(Callable<Boolean> condition) throws InterruptedException, Exception
  {
    try
    {
      until(condition);
      return true;
    }
    catch (TimeoutException ex)
    {
      // Only a timeout maps to false; exceptions from the condition still propagate.
      return false;
    }
  }
}
