/*
 * Holds a finished notification message: its text, attached resources and optional details and
 * start actions. Messages are built through Builder, which collects the delivery, a receiver
 * context, a message type (SUBJECT unless set) and a link renderer, then hands them to
 * MessageCreator. A receiver method must run before toMessage, because toMessage writes the
 * renderer into the context that call creates.
 */
package ch.veltavan.ivy.notification.message;

import ch.veltavan.ivy.notification.action.NotificationAction;
import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider.MessageType;
import ch.veltavan.ivy.notification.message.impl.MessageCreator;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;

import java.util.List;

public class Message
{
  /**
   * Shared constants with fixed text, no resources and no actions.
   */
  public static final Message EMPTY = new Message("");
  public static final Message ERROR = new Message("Error rendering notification message");

  private final String text;
  private final List<MessageResource> resources;
  private final NotificationAction detailsAction;
  private final NotificationAction startAction;

  public Message(String text)
  {
    this(text, List.of(), null, null);
  }

  public Message(String text, List<MessageResource> resources,
          NotificationAction detailsAction, NotificationAction startAction)
  {
    this.text = text;
    // Copies the list so later changes by the caller do not reach the message; List.copyOf throws
    // NullPointerException on a null list or null elements.
    this.resources = List.copyOf(resources);
    this.detailsAction = detailsAction;
    this.startAction = startAction;
  }

  public String text()
  {
    return text;
  }

  public List<MessageResource> resources()
  {
    return resources;
  }

  public NotificationAction detailsAction()
  {
    return detailsAction;
  }

  public NotificationAction startAction()
  {
    return startAction;
  }

  public static Builder create(NotificationDelivery delivery)
  {
    return new Builder(delivery);
  }

  public static final class Builder
  {
    private final NotificationDelivery delivery;
    /**
     * Stays null until a receiver method runs, in which case toMessage fails with
     * NullPointerException.
     */
    private MessageContext context;
    private MessageType messageType = MessageType.SUBJECT;
    private LinkRenderer linkRenderer;

    public Builder(NotificationDelivery delivery)
    {
      this.delivery = delivery;
    }

    public Builder receiver(IUser receiver)
    {
      this.context = MessageContext.create(receiver);
      return this;
    }

    public Builder receiver(ISession session)
    {
      // An anonymous session has no user to address, so it is rejected before any context is
      // built.
      if (session.isSessionUserUnknown())
      {
        throw new IllegalStateException("Either define a receiver or current session should not be anonymous");
      }
      this.context = MessageContext.create(session);
      return this;
    }

    public Builder messageType(MessageType messageType)
    {
      this.messageType = messageType;
      return this;
    }

    public Builder linkRenderer(LinkRenderer linkRenderer)
    {
      this.linkRenderer = linkRenderer;
      return this;
    }

    public Message toMessage()
    {
      // The renderer, which is null if linkRenderer was never called, is stored on the context so
      // MessageCreator can read it from there.
      context.linkRenderer(linkRenderer);
      return MessageCreator.toMessage(delivery, context, messageType);
    }
  }
}
