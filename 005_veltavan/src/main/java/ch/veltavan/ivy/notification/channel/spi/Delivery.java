/*
 * Describes one notification to one receiver: a channel reads the receiver and renders the
 * message, then reports the outcome through delivered or failed.
 */
package ch.veltavan.ivy.notification.channel.spi;

import ch.veltavan.ivy.notification.message.LinkRenderer;
import ch.veltavan.ivy.notification.message.Message;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider;
import ch.veltavan.ivy.security.ISecurityMember;

public interface Delivery
{
  ISecurityMember receiver();

  Message message(MessageTemplateProvider.MessageType type);

  Message message(MessageTemplateProvider.MessageType type, LinkRenderer linkRenderer);

  void delivered();

  void failed(String error);
}
