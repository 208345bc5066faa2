/*
 * Sends notifications for one security context. A request with no receivers, or one that any
 * registered suppressor rejects, is dropped and yields null. Otherwise its template is resolved,
 * the notification is stored through the repository for this context, and a NewNotificationEvent
 * is published. Suppressor failures are logged and treated as no suppression.
 */
package ch.veltavan.ivy.notification;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.notification.event.impl.NewNotificationEvent;
import ch.veltavan.ivy.notification.impl.NotificationRepository;
import ch.veltavan.ivy.notification.message.NotificationTemplateResolver;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.log.Logger;

import java.util.Collection;

/**
 * This is the notification service
 *
 */
public class NotificationService {
  private final ISecurityContext securityContext;

  private static final Logger LOGGER = Logger.getPackageLogger(NotificationService.class);

  /**
   * Instances are obtained only through of(), which binds the service to one security context.
   */
  private NotificationService(ISecurityContext securityContext) {
    this.securityContext = securityContext;
  }

  /**
   * Create (send) a notification. If receivers is empty or a suppressor suppresses the
   * notification, nothing happens and null is returned.
   *
   * @param newNotification
   *
   */
  public Notification create(NewNotification newNotification) {
    Collection<ISecurityMember> receivers = newNotification.receivers();
    // Returns before any suppressor is consulted, so suppressors never see a notification without
    // receivers.
    if (receivers.isEmpty()) {
      return null;
    }
    if (suppressed(newNotification)) {
      return null;
    }
    // Template resolution runs after the suppression check, so suppressors see the template
    // exactly as the caller set it.
    newNotification = template(newNotification);
    Notification notification = NotificationRepository.of(securityContext).create(newNotification);
    // The event is published only after the repository has created the notification, so listeners
    // receive a stored instance.
    EventBus.instance().publish(new NewNotificationEvent(notification));
    return notification;
  }

  private boolean suppressed(NewNotification newNotification) {
    // anyMatch stops at the first suppressor that returns true; with no suppressors registered,
    // nothing is suppressed.
    return NotificationSuppressor.all().stream().anyMatch(suppressor -> getSuppression(suppressor, newNotification));
  }

  private NewNotification template(NewNotification newNotification) {
    return NotificationTemplateResolver.find(newNotification);
  }

  private boolean getSuppression(NotificationSuppressor suppressor, NewNotification newNotification) {
    try {
      return suppressor.suppress(newNotification);
    } catch (Exception ex) {
      LOGGER.error("Notification suppressor threw an exception", ex);
      return false;
    }
  }

  public static NotificationService of(ISecurityContext securityContext) {
    return new NotificationService(securityContext);
  }
}
