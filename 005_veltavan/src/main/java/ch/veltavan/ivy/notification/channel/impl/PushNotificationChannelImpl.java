/*
 * Delivers notification batches through a push SPI and acts as a circuit breaker. When the SPI
 * throws or reports the channel unavailable, the channel locks until a backoff timeout derived
 * from the lock count. While locked, deliverTo skips the SPI and marks the batch failed. The SPI
 * call runs outside the monitor, while state changes and counter updates happen under it, so the
 * private state-changing helpers expect the caller to hold the lock.
 */
package ch.veltavan.ivy.notification.channel.impl;

import ch.veltavan.ivy.notification.channel.PushNotificationChannel;
import ch.veltavan.ivy.notification.channel.spi.DeliveryContext;
import ch.veltavan.ivy.notification.channel.spi.DeliveryResult;
import ch.veltavan.ivy.notification.channel.spi.PushNotificationChannelSpi;
import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.log.Logger;
import ch.veltavan.util.failure.NextProcessingAfterFailureTimestamp;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.MOperation;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.time.Instant;
import java.util.List;

@MBean(
        value = "ivy Engine:type=Notification Channel,context=#{securityContext.name},id=#{jmx.id}",
        description = "Provide information about the #{jmx.displayName} push notification channel."
)
@SuppressWarnings("java:S1948")
public class PushNotificationChannelImpl extends NotificationChannelImpl implements PushNotificationChannel {

  private static final Logger LOGGER = Logger.getLogger(PushNotificationChannelImpl.class);

  enum State {
    OPEN, LOCKED
  }

  private State state = State.OPEN;
  /**
   * Null while open and after open(); set when the channel locks, and compared with the clock by
   * tryTimeout.
   */
  private Instant lockTimeout;
  /**
   * Only the next error overwrites it; a successful delivery leaves it in place.
   */
  private Exception lastError;

  @MInclude
  private final EventCounter errors = new EventCounter("errors",
          "Number of errors while delivering notification deliveries.");
  @MInclude
  private final EventCounter locks = new EventCounter("locks",
          "Number of times the channel was locked because it was not available.");
  @MInclude
  private final OperationExecutionCounter pushes = new OperationExecutionCounter("pushes",
          "Number of times the channel has pushed notification deliveres.", "push", "channel");

  @MInclude
  @SuppressWarnings("unused")
  private final PushNotificationChannelJmx pushJmx;

  public PushNotificationChannelImpl(ISecurityContext securityContext, PushNotificationChannelSpi spi) {
    super(securityContext, spi);
    this.pushJmx = new PushNotificationChannelJmx(this);
  }

  @Override
  @MAttribute
  public synchronized boolean isOpen() {
    // A read can reopen the channel: once the lock timeout has passed, tryTimeout switches the
    // state back to OPEN.
    tryTimeout();
    if (state == State.OPEN) {
      return true;
    }
    return false;
  }

  @Override
  @MOperation(impact = MOperation.Impact.ACTION)
  public synchronized void open() {
    state = State.OPEN;
    lockTimeout = null;
  }

  @Override
  public synchronized Exception lastError() {
    return lastError;
  }

  @Override
  public synchronized long locks() {
    return locks.getCount();
  }

  @Override
  public synchronized Instant lockTimeout() {
    return lockTimeout;
  }

  @Override
  public synchronized long deliveries() {
    return deliveries.getCount();
  }

  @Override
  public synchronized long pushes() {
    return pushes.getCount();
  }

  @Override
  public synchronized long errors() {
    return errors.getCount();
  }

  public void deliverTo(List<NotificationDelivery> devs) {
    DeliveryContextImpl context = DeliveryContextImpl.create(securityContext(), devs);
    if (errorLocked(context)) {
      return;
    }
    deliverTo(context);
  }

  /**
   * Forces the channel open, ignoring any pending lock timeout, so the batch reaches the SPI
   * instead of failing at once.
   */
  public void retry(List<NotificationDelivery> devs) {
    synchronized (this) {
      if (!isOpen()) {
        open();
      }
    }
    deliverTo(devs);
  }

  private void deliverTo(DeliveryContextImpl context) {
    // Runs without the monitor so a slow SPI does not block other callers; only the result
    // handling below is synchronized.
    DeliveryResult result = saveDeliverTo(context);
    synchronized (this) {
      switch (result.state()) {
        case SUCCESSFUL:
          delivered(context);
          break;
        case CHANNEL_UNAVAILABLE:
          unavailable(context, result.error());
          break;
        case ERROR:
          error(context, result.error(), null);
          break;
        default:
          break;
      }
    }
  }

  private synchronized boolean errorLocked(DeliveryContextImpl context) {
    if (isOpen()) {
      return false;
    }
    // The skipped batch is marked failed with the error that caused the lock and the time the lock
    // ends.
    var stats = context.error(lastError, lockTimeout);
    updateStats(stats);
    return true;
  }

  private DeliveryResult saveDeliverTo(DeliveryContext context) {
    OperationExecutionCounter.StopWatch stopWatch = pushes.start();
    try {
      var result = spi().deliver(context);
      // A null result becomes an ERROR, which leaves the channel open. A thrown exception below
      // instead counts as channel unavailable and locks it.
      if (result == null) {
        result = DeliveryResult.error(
                new NullPointerException("Method deliver of channel '" + id() + "' returned null"));
      }
      return result;
    } catch (Exception ex) { // NOSONAR catch all potential errors thrown by the SPI
      return DeliveryResult.errorChannelUnavailable(ex);
    } finally {
      stopWatch.stop();
    }
  }

  /**
   * Locks the channel from outside a delivery, using a context built with an empty delivery list.
   */
  public synchronized void unavailable(Exception error) {
    var context = new DeliveryContextImpl(null, List.of());
    unavailable(context, error);
  }

  private void unavailable(DeliveryContextImpl context, Exception error) {
    LOGGER.warn("Error sending notifications to channel {0}. Will lock channel.", error, spi.displayName());
    // Only a failure while open increments the lock count and sets a new timeout. For example, if
    // locks is 1 from an earlier lock, it becomes 2 and getNext(2) yields the timeout. A failure
    // while already locked keeps the existing timeout.
    if (state == State.OPEN) {
      state = State.LOCKED;
      locks.increase();
      lockTimeout = NextProcessingAfterFailureTimestamp.getNext((int) locks.getCount()).toInstant();
    }
    setErrorAndUpdateStats(context, error, lockTimeout);
  }

  private void error(DeliveryContextImpl context, Exception error, Instant errorTimeout) {
    LOGGER.warn("Error sending notifications to channel {0}.", error, spi.displayName());
    // A plain error leaves the channel open and restarts the lock count, so the next lock uses the
    // timeout for a count of 1.
    locks.reset();
    setErrorAndUpdateStats(context, error, errorTimeout);
  }

  private void setErrorAndUpdateStats(DeliveryContextImpl context, Exception error, Instant errorTimeout) {
    var stats = context.error(error, errorTimeout);
    lastError = error;
    updateStats(stats);
  }

  private void delivered(DeliveryContextImpl context) {
    var stats = context.delivered();
    // Success also restarts the lock count, while open() alone does not.
    locks.reset();
    updateStats(stats);
  }

  private void updateStats(DeliveryContextImpl.Stats stats) {
    errors.increase(stats.errors());
    deliveries.increase(stats.delivered());
  }

  private void tryTimeout() {
    if (lockTimeout != null && lockTimeout.isBefore(Instant.now())) {
      open();
    }
  }

  private PushNotificationChannelSpi spi() {
    return (PushNotificationChannelSpi) spi;
  }

}
