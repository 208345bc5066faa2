/*
 * Adapts a stored NotificationDelivery to the channel-facing Delivery interface, forwarding the
 * receiver, message building and result recording to it. A flag records whether the channel
 * reported a result through delivered() or failed(String). DeliveryContextImpl reads this flag to
 * decide which deliveries still get its blanket result.
 */
package ch.veltavan.ivy.notification.channel.impl;

import ch.veltavan.ivy.notification.channel.spi.Delivery;
import ch.veltavan.ivy.notification.delivery.DeliveryState;
import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.notification.message.LinkRenderer;
import ch.veltavan.ivy.notification.message.Message;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;

import java.time.Instant;

public class DeliveryImpl implements Delivery {

    private boolean hasExplicitResult = false;
    private final NotificationDelivery delivery;

    DeliveryImpl(NotificationDelivery delivery) {
      this.delivery = delivery;
    }

  @Override
  public ISecurityMember receiver() {
    return delivery.receiver();
  }

  @Override
  public Message message(MessageTemplateProvider.MessageType messageType) {
    return message(messageType, null);
  }

  @Override
  public Message message(MessageTemplateProvider.MessageType messageType, LinkRenderer linkRenderer) {
    return Message.create(delivery)
            .receiver((IUser) receiver())
            .messageType(messageType)
            .linkRenderer(linkRenderer)
            .toMessage();
  }

  @Override
  public void delivered() {
    hasExplicitResult = true;
    delivery.delivered();
  }

  @Override
  public void failed(String error) {
    hasExplicitResult = true;
    delivery.error(error);
  }

  /**
   * Forwards the error together with a timeout but, unlike failed(String), leaves the
   * explicit-result flag unchanged.
   */
  public void failed(String error, Instant timeout) {
    delivery.error(error, timeout);
  }

  /**
   * True only when the stored delivery state is DELIVERED; any other state, including pending
   * ones, counts as not delivered.
   */
  boolean isDelivered() {
    if (delivery.deliveryState() == DeliveryState.DELIVERED) {
      return true;
    }
    return false;
  }

  boolean hasExplicitResult() {
    return hasExplicitResult;
  }
}
