/*
 * Delivers stored notification deliveries to push channels and keeps one channel object per
 * security context and channel id. New-delivery events put the notification on a queue and
 * schedule a one-shot job; that job drains the queue and, for each push channel, sends pending
 * deliveries in batches. A periodic retry job walks every security context and resends error
 * deliveries whose timeout has passed, plus pending ones older than ten minutes. Manual retries
 * resend one delivery, or reset the error timeouts of a notification's deliveries and resend them.
 * Channel objects live in a shared concurrent map that stop() empties.
 */
package ch.veltavan.ivy.notification.impl;

import static ch.veltavan.ivy.notification.delivery.DeliveryState.ERROR;
import static ch.veltavan.ivy.notification.delivery.DeliveryState.PENDING;
import static ch.veltavan.ivy.notification.query.NotificationDeliveryQuery.create;
import static java.util.Date.from;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.channel.NotificationChannel;
import ch.veltavan.ivy.notification.channel.impl.NotificationChannelImpl;
import ch.veltavan.ivy.notification.channel.impl.PushNotificationChannelImpl;
import ch.veltavan.ivy.notification.channel.spi.NotificationChannelSpi;
import ch.veltavan.ivy.notification.channel.spi.PushNotificationChannelSpi;
import ch.veltavan.ivy.notification.delivery.DeliveryState;
import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.notification.event.impl.NewNotificationDeliveriesEvent;
import ch.veltavan.ivy.notification.query.NotificationDeliveryQuery.FilterLink;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.util.date.Now;

import com.axonivy.jmx.MCollections;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Function;

import net.engio.mbassy.listener.Handler;

public class Deliverer
{
  /**
   * Delay between retry runs, also used by start() to schedule the first retry.
   */
  private static final Duration RETRY_JOB_PERIOD = Duration.ofMinutes(10);
  /**
   * Maximum number of deliveries fetched per query round before they are handed to a channel.
   */
  private static final int BATCH_SIZE = 1_000;
  /**
   * Notifications waiting for the delivery job; filled by the event handler and drained by
   * deliver(), possibly from different threads.
   */
  private final Deque<Notification> queue = new ConcurrentLinkedDeque<>();
  /**
   * Channel instances keyed by security context name and channel id (see cache); push and non-push
   * channels share this map.
   */
  private final Map<String, NotificationChannelImpl> channels = MCollections.managedMap(new ConcurrentHashMap<>());

  /**
   * One-shot job that runs deliver(); it is scheduled again for each new-delivery event rather
   * than running periodically.
   */
  private final IJob deliveryJob = IJob.create("Notification deliverer")
          .description("Sends notification events to channels").run(this::deliver)
          .toJob();

  public final IJob retryJob = IJob.create("Notification retry deliverer")
          .description("Retries sending notification events to channels that have failed previously")
          .run(this::retry)
          .toJob();

  public void start()
  {
    EventBus.instance().subscribe(this);
    // Per the builder calls, the delay is measured from the end of one run to the start of the
    // next, so retry runs do not overlap.
    retryJob.schedule().withDelay(RETRY_JOB_PERIOD).between().endToStart();
  }

  public void stop()
  {
    EventBus.instance().unsubscribe(this);
    retryJob.cancel();
    // Dropping the cached channels makes the next start build fresh instances.
    channels.clear();
  }

  @Handler
  public void onNewNotificationDeliveries(NewNotificationDeliveriesEvent event)
  {
    // The notification is queued before the job is scheduled, so the job run that follows finds it
    // even if several events arrive together.
    queue.addLast(event.notification());
    deliveryJob.schedule().once();
  }

  void delivered(NotificationDelivery delivery)
  {
    // Only non-push channels get this callback; for a push channel id, or an unknown one, the
    // Optional is empty and nothing happens.
    nonPushChannel(delivery.securityContext(), delivery.channel())
            .ifPresent(NotificationChannelImpl::delivered);
  }

  public void deliver()
  {
    // Polls until the queue is empty, so one job run also handles notifications queued while it
    // was working.
    for (var notification = queue.pollFirst(); notification != null; notification = queue.pollFirst())
    {
      deliver(notification);
    }
  }

  private void deliver(Notification notification)
  {
    for (var channel : pushChannels(notification.securityContext()))
    {
      deliverTo(notification, channel);
    }
  }

  private void deliverTo(Notification notification, PushNotificationChannelImpl channel)
  {
    // Limits the notification's deliveries to this channel and to the PENDING state.
    var query = notification.deliveries().query()
            .where().channel().isEqual(channel.id()).and().deliveryState().isEqual(DeliveryState.PENDING);
    deliverTo(query, channel);
  }

  private void deliverTo(FilterLink query, PushNotificationChannelImpl channel)
  {
    // The query is rerun from offset 0 on each round, so the loop ends only once the channel call
    // has moved the fetched deliveries out of the filter; a batch that still matches is fetched
    // again.
    var deliveries = query.executor().results(0, BATCH_SIZE);
    while (!deliveries.isEmpty())
    {
      channel.deliverTo(deliveries);
      deliveries = query.executor().results(0, BATCH_SIZE);
    }
  }

  public void manualRetry(NotificationDelivery delivery)
  {
    // Delivered entries are rejected; a delivery in any other state is passed to its push channel,
    // and a non-push or unknown channel id does nothing.
    if (delivery.deliveryState() == DeliveryState.DELIVERED)
    {
      throw new IllegalStateException("Delivery " + delivery.uuid() + " was already delivered");
    }
    var channel = pushChannel(delivery.securityContext(), delivery.channel());
    channel.ifPresent(ch -> ch.retry(List.of(delivery)));
  }

  public void manualRetry(Notification notification)
  {
    for (var channel : pushChannels(notification.securityContext()))
    {
      manualRetry(notification, channel);
    }
  }

  private void manualRetry(Notification notification, PushNotificationChannelImpl channel)
  {
    // One timestamp is shared by both steps, so every error reset to it satisfies the
    // lower-or-equal filter in the second step.
    var now = Instant.now();
    // Must run before the resend query; otherwise error deliveries whose timeout still lies in the
    // future would not be picked up.
    resetErrorTimestamp(notification, channel, now);
    manualRetry(notification, channel, now);
  }

  private void manualRetry(Notification notification, PushNotificationChannelImpl channel, Instant now)
  {
    // Matches error deliveries whose timeout is at or before now, combined with pending
    // deliveries.
    var stateFilter = create()
            .where().deliveryState().isEqual(ERROR)
            .and().errorTimeoutTimestamp().isLowerOrEqualThan(from(now))
            .or().deliveryState().isEqual(PENDING);
    var query = notification.deliveries().query()
            .where().channel().isEqual(channel.id())
            .and(stateFilter);
    // Same offset-0 batching as deliverTo, so it relies on retry taking the deliveries out of the
    // filter's states.
    var deliveries = query.executor().results(0, Deliverer.BATCH_SIZE);
    while (!deliveries.isEmpty())
    {
      channel.retry(deliveries);
      deliveries = query.executor().results(0, Deliverer.BATCH_SIZE);
    }
  }

  private void resetErrorTimestamp(Notification notification, PushNotificationChannelImpl channel, Instant now)
  {
    var query = notification.deliveries().query()
            .where().channel().isEqual(channel.id()).and().deliveryState().isEqual(ERROR);
    // Paged results let every error delivery of this channel be updated without loading them all
    // at once.
    for (var error : query.executor().resultsPaged())
    {
      error.errorTimeoutTimestamp(now);
    }
  }

  private void retry()
  {
    // Errors are retried before pendings for each push channel of every security context.
    for (var securityContext : ISecurityContextRepository.instance().all())
    {
      for (var channel : pushChannels(securityContext))
      {
        retryErrors(channel);
        retryPendings(channel);
      }
    }
  }

  private void retryErrors(PushNotificationChannelImpl channel)
  {
    // The security system id condition keeps this run to deliveries of the context the channel
    // belongs to, since the query is not rooted at one notification.
    var query = create()
            .where().deliveryState().isEqual(ERROR)
            .and().channel().isEqual(channel.id())
            .and().securitySystemId().isEqual(channel.securityContext().getId())
            .and().errorTimeoutTimestamp().isLowerOrEqualThan(Now.asDate());
    deliverTo(query, channel);
  }

  private void retryPendings(PushNotificationChannelImpl channel)
  {
    // Only pending deliveries created at least ten minutes ago are resent; for example, at 12:30
    // one created at 12:25 waits for a later run.
    var tenMinutesAgo = Date.from(Now.asInstant().minus(Duration.ofMinutes(10)));
    var query = create()
            .where().deliveryState().isEqual(PENDING)
            .and().channel().isEqual(channel.id())
            .and().createdAt().isLowerOrEqualThan(tenMinutesAgo)
            .and().securitySystemId().isEqual(channel.securityContext().getId());
    deliverTo(query, channel);
  }

  private List<PushNotificationChannelImpl> pushChannels(ISecurityContext securityContext)
  {
    return PushNotificationChannelSpi.all().stream()
            .map(spi -> toPushChannelImpl(securityContext, spi))
            .toList();
  }

  public List<NotificationChannel> channels(ISecurityContext securityContext)
  {
    // Includes push channel SPIs too; toChannelImpl returns their cached push instances.
    return NotificationChannelSpi.all().stream()
            .map(spi -> toChannel(securityContext, spi))
            .toList();
  }

  private Optional<PushNotificationChannelImpl> pushChannel(ISecurityContext securityContext, String channel)
  {
    return PushNotificationChannelSpi.byId(channel).map(spi -> toPushChannelImpl(securityContext, spi));
  }

  private Optional<NotificationChannelImpl> nonPushChannel(ISecurityContext securityContext, String channel)
  {
    // Push SPIs are filtered out, so the result is empty for a push channel id.
    return NotificationChannelSpi.byId(channel)
            .filter(spi -> !(spi instanceof PushNotificationChannelSpi))
            .map(spi -> toChannelImpl(securityContext, spi));
  }

  private PushNotificationChannelImpl toPushChannelImpl(ISecurityContext securityContext, PushNotificationChannelSpi spi)
  {
    return cache(securityContext, spi.id(), s -> new PushNotificationChannelImpl(securityContext, spi));
  }

  private NotificationChannel toChannel(ISecurityContext securityContext,
          NotificationChannelSpi spi)
  {
    return toChannelImpl(securityContext, spi);
  }

  private NotificationChannelImpl toChannelImpl(ISecurityContext securityContext,
          NotificationChannelSpi spi)
  {
    // Push SPIs always go through toPushChannelImpl, so a cache key never holds a plain channel
    // where a push channel is later expected.
    if (spi instanceof PushNotificationChannelSpi pushSpi)
    {
      return toPushChannelImpl(securityContext, pushSpi);
    }
    return cache(securityContext, spi.id(), s -> new NotificationChannelImpl(securityContext, spi));
  }

  @SuppressWarnings("unchecked")
  private <T extends NotificationChannelImpl> T cache(ISecurityContext securityContext, String id, Function<String, T> factory)
  {
    // The key joins context name and channel id, e.g. context alpha and channel web give
    // alpha/web; computeIfAbsent creates the instance only on first use of that key.
    return (T) channels.computeIfAbsent(securityContext.getName() + "/" + id, factory);
  }
}
