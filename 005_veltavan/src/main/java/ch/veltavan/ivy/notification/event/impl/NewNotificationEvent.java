package ch.veltavan.ivy.notification.event.impl;

import ch.veltavan.ivy.notification.Notification;

/**
 * Published on the event bus when a notification has been stored.
 *
 * @param notification the stored notification
 */
public record NewNotificationEvent(Notification notification)
{
}
