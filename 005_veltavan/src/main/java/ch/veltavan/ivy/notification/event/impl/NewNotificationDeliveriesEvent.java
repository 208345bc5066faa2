package ch.veltavan.ivy.notification.event.impl;

import ch.veltavan.ivy.notification.Notification;

/**
 * Published on the event bus when deliveries of a notification have been created.
 *
 * @param notification the notification whose deliveries have been created
 */
public record NewNotificationDeliveriesEvent(Notification notification)
{
}
