/*
 * Expands a template against a message context into a Message.
 */
package ch.veltavan.ivy.notification.message;

public interface MessageTemplate
{
  Message expand(MessageContext ctx);
}
