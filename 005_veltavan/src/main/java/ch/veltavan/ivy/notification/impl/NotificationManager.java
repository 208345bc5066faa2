/*
 * Manager that owns one usher, one deliverer and one cleaner, starting and stopping them together
 * and passing channel lookups, re-ushering, retries and delivered callbacks on to them.
 */
package ch.veltavan.ivy.notification.impl;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.ApplicationManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.channel.NotificationChannel;
import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.security.ISecurityContext;

import jakarta.inject.Singleton;

import java.util.List;

@Singleton
@StartAfter(ApplicationManager.class)
public class NotificationManager extends AbstractManager
{
  private final Usher usher = new Usher();
  private final Deliverer deliverer = new Deliverer();
  private final Cleaner cleaner = new Cleaner();

  @Override
  public String getName()
  {
    return "Notification Manager";
  }

  @Override
  protected void doStart()
  {
    // The usher starts first, then the deliverer, then the cleaner; stop uses the same order.
    usher.start();
    deliverer.start();
    cleaner.start();
  }

  @Override
  protected void doStop()
  {
    usher.stop();
    deliverer.stop();
    cleaner.stop();
  }

  public static NotificationManager instance()
  {
    // Returns the instance held by the global injector, which the Singleton annotation makes one
    // shared manager.
    return DiCore.getGlobalInjector().getInstance(NotificationManager.class);
  }

  public List<NotificationChannel> channels(ISecurityContext securityContext)
  {
    return deliverer.channels(securityContext);
  }

  public void reusher(Notification notification)
  {
    usher.reusher(notification);
  }

  public void retry(NotificationDelivery delivery)
  {
    // Throws IllegalStateException if the delivery is already delivered.
    deliverer.manualRetry(delivery);
  }

  public void retry(Notification notification)
  {
    deliverer.manualRetry(notification);
  }

  /**
   * Package-private so that other classes in this package can reach the same deliverer the manager
   * started.
   */
  Deliverer deliverer()
  {
    return deliverer;
  }

  public void delivered(NotificationDelivery delivery)
  {
    deliverer.delivered(delivery);
  }

}
