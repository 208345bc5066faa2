package ch.veltavan.util.wait;

import java.time.Duration;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Small wrapper, which offers waiting for something. This is a helper method for waiting of events and conditions
 */
public class WaitUtil
{
  /**
   * Defaults are a 1 second timeout polled every 100 ms, which gives roughly 11 condition checks
   * before a TimeoutException.
   */
  private Duration timeout = Duration.ofSeconds(1);
  private final BooleanSupplier condition;
  private Runnable runnableBeforeSleep;
  private Duration interval = Duration.ofMillis(100);

  /**
   * Creates a useful object to wait for some events with a timeout
   * @param condition until this condition is true it will be waited
   */
  public WaitUtil(BooleanSupplier condition)
  {
    this.condition = condition;
  }

  /**
   * Sets the timeout fo the whole operation. Until the timeout has been reached, the condition will be checked
   * @param timeout the maximum time to wait
   * @return this
   */
  public WaitUtil timeout(Duration timeout)
  {
    this.timeout = timeout;
    return this;
  }

  /**
   * Will execute a runnable every time before it sleeps
   * @param runnable the runnable to execute
   * @return this
   */
  public WaitUtil runnableBeforeSleep(Runnable runnable)
  {
    this.runnableBeforeSleep = runnable;
    return this;
  }

  /*
   * Will set the waiting interval between the check for the condition. Default is 100ms.
   */
  public WaitUtil interval(Duration interval)
  {
    this.interval = interval;
    return this;
  }

  /**
   * Starts the waiting with the configuration. Until the condition is reached, the methods waits
   * @throws TimeoutException if the timout is reached, and the condition was not reached
   */
  public void start() throws TimeoutException
  {
    // The timeout is read once per start. The test is strictly greater than, so with a zero
    // timeout the condition is still checked at least once.
    var timeoutMs = timeout.toMillis();
    var stopWatch = new StopWatch();
    stopWatch.start();
    // The condition is tested before the timeout, so a condition that is already true returns at
    // once. The total wait can exceed the timeout by up to one interval plus one condition
    // evaluation.
    while (!condition.getAsBoolean())
    {
      if (stopWatch.getDuration().toMillis() > timeoutMs)
      {
        throw new TimeoutException("Condition not reached within " + timeout.toMillis() + "ms");
      }
      
      // Runs only after a failed check that is still within the timeout, never after the condition
      // became true.
      if (runnableBeforeSleep != null)
      {
        runnableBeforeSleep.run();
      }
      
      try
      {
        Thread.sleep(interval.toMillis());
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
        var timeoutException = new TimeoutException("Waiting interrupted");
        timeoutException.initCause(ex);
        throw timeoutException;
      }
    }
  }
}
