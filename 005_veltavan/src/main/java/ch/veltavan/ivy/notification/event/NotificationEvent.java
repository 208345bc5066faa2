package ch.veltavan.ivy.notification.event;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.notification.message.MessageContext;

import java.util.List;

/**
 * A kind of notification, e.g. a new task. It provides what the message of a notification of its
 * kind shows. Implementations are registered as extensions.
 *
 * @param <T> the type of the payload of a notification of this kind
 */
public interface NotificationEvent<T>
{
  /**
   * @return the kind of the notifications this event provides messages for
   */
  String kind();

  /**
   * Puts the variables and actions of the message into the context.
   * @param context the context of the message, holding the payload and the receiver
   * @return {@link Result#OK}, or a result whose message replaces the message of the notification
   */
  Result provideMessageContext(MessageContext context);

  /**
   * @return all registered notification events
   */
  static List<NotificationEvent<?>> all()
  {
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<NotificationEvent<?>> events = (List) IIvyExtensionPointManager.instance().getExtensions(NotificationEvent.class);
    return events;
  }

  /**
   * @return the kinds of all registered notification events
   */
  static List<String> allAsString()
  {
    return all().stream()
            .map(NotificationEvent::kind)
            .toList();
  }

  /**
   * @param kind a notification kind
   * @return the notification event of the kind, or null if none is registered
   */
  static NotificationEvent<?> find(String kind)
  {
    return all().stream()
            .filter(event -> event.kind().equals(kind))
            .findFirst()
            .orElse(null);
  }

  /**
   * The outcome of providing a message context.
   *
   * @param message why no message could be provided; null on success
   */
  record Result(String message)
  {
    public static final Result OK = new Result(null);

    /**
     * @return true if the message context was provided
     */
    public boolean success()
    {
      return message == null;
    }
  }
}
