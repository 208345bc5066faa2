package ch.veltavan.ivy.notification.impl;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.event.impl.NewNotificationEvent;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.util.date.Now;

import java.time.Duration;
import java.util.Date;

import net.engio.mbassy.listener.Handler;

/**
 * 
 * The Usher is responsible for creating deliveries for new notifications.
 * 
 */
public class Usher
{
  /**
   * Null until start() runs and again after stop(). Public, so other code can reach the scheduled
   * job.
   */
  public IJob periodicalJob;

  public void start()
  {
    EventBus.instance().subscribe(this);
    periodicalJob = IJob.create("Notification Usher Checker")
            .description("Periodically checks if notifications have missing deliveries")
            .run(this::usher)
            .toJob();
    // The 10 minutes count from the end of one run to the start of the next, so a slow run delays
    // the next one instead of overlapping it.
    periodicalJob.schedule().withDelay(Duration.ofMinutes(10)).between().endToStart();
  }
  
  public void stop()
  {
    EventBus.instance().unsubscribe(this);
    // Guards stop() when it is called before start() or twice; the event bus subscription is
    // removed either way.
    if (periodicalJob != null)
    {
      periodicalJob.cancel();
      periodicalJob = null;
    }
  }
  
  @Handler
  public void onNewNotification(NewNotificationEvent event)
  {
    // the deliveries are created in a separate job
    usherNow(event.notification());
  }

  private void usher()
  {
    // check all security systems
    ISecurityContextRepository.instance().all().forEach(this::usher);
  }

  private void usher(ISecurityContext securityContext)
  {
    // usher notifications created at least 10 minutes ago which are not ushered yet
    Date tenMinutesAgo = Date.from(Now.asInstant().minus(Duration.ofMinutes(10)));
    NotificationRepository.of(securityContext).query().where()
    .createdAt().isLowerOrEqualThan(tenMinutesAgo)
    .and().isUshered().isEqual(false)
    .executor().resultsPaged() // paging to not load all at once into memory
              .forEach(this::usherNow); // run in separate job
  }

  /**
   * Usher the given notification now
   * @param notification to usher now
   */
  public void usherNow(Notification notification)
  {
      IJob.create("Notification Usher")
              .description("Creates notification deliveries")
              .run(new NotificationUsher(notification))
              .schedule()
              .once();
  }

  /**
   * Usher the notification again synchronously.
   * 
   * @param notification to re-usher synchronously
   */
  public void reusher(Notification notification)
  {
    // Runs in the caller's thread, unlike usherNow, so the caller waits for the deliveries.
    new NotificationUsher(notification).reusher();
  }
}
