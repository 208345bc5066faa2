package ch.veltavan.ivy.system.email.restricted;

import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.system.email.internal.EmailNotificationManager;

import com.google.inject.ImplementedBy;

/**
 * This interface denotes the Email-Notification-Manager.
 */
@ImplementedBy(EmailNotificationManager.class)
public interface IEmailNotificationManager extends IManager
{
}
