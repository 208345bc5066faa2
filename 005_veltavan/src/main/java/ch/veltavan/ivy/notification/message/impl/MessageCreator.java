/*
 * Builds the message for one delivery by expanding the matching template against a MessageContext.
 * The static entry finds the event for the notification's kind; the instance then nests contexts
 * in a fixed order: the receiver's session (a temporary one if the context has none), the
 * application and project when the notification has a project, and finally fills the payload and
 * receiver variables. The event may then complete or reject the context before the template for
 * event, channel, message type and template name is expanded.
 */
package ch.veltavan.ivy.notification.message.impl;

import ch.veltavan.ivy.application.app.context.ApplicationContext;
import ch.veltavan.ivy.application.project.context.ProjectContext;
import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.notification.event.NotificationEvent;
import ch.veltavan.ivy.notification.event.NotificationEvent.Result;
import ch.veltavan.ivy.notification.impl.PayloadSerializer;
import ch.veltavan.ivy.notification.message.Message;
import ch.veltavan.ivy.notification.message.MessageContext;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider.MessageType;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider.TemplateKey;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.ISessionRepositoryInternal;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.log.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class MessageCreator {

  private static final Logger LOGGER = Logger.getLogger(MessageCreator.class);

  private final Notification notification;
  private final NotificationDelivery delivery;
  private final NotificationEvent<?> event;
  private final MessageContext context;
  private final MessageType messageType;

  public MessageCreator(Notification notification, NotificationDelivery delivery,
          NotificationEvent<?> event, MessageContext context, MessageType messageType) {
    this.notification = notification;
    this.delivery = delivery;
    this.event = event;
    this.context = context;
    this.messageType = messageType;
  }

  /**
   * Returns Message.EMPTY, with a warning, when no event is registered for the notification's
   * kind.
   */
  public static Message toMessage(NotificationDelivery delivery, MessageContext context,
          MessageType messageType) {
    var notification = delivery.notification();
    var kind = notification.kind();
    var event = NotificationEvent.find(kind);
    if (event == null) {
      LOGGER.warn("Notification Event '"+kind+"' not available. Message is empty.");
      return Message.EMPTY;
    }
    var creator = new MessageCreator(notification, delivery, event, context, messageType);
    return creator.toMessage();
  }

  private Message toMessage() {
    return context.receiverSession()
            .map(this::toMessageWithSession)
            .orElseGet(this::toMessageWithoutSession);
  }

  private Message toMessageWithSession(ISession receiverSession) {
    // Switches session context only when the receiver session is not already the current one;
    // otherwise builds directly.
    if (receiverSession != ISession.current()) {
      return new SessionContext(receiverSession).getInContext(this::toMessageInSession);
    }
    return toMessageInSession();
  }

  private Message toMessageWithoutSession() {
    ISessionRepositoryInternal sessions = (ISessionRepositoryInternal) context.receiver().getSecurityContext().sessions();
    // The temporary session is stored in the context and given the receiver as its user, so
    // template code runs in the receiver's identity; the finally block destroys it even when
    // building throws.
    var tempSession = (ISessionInternal) sessions.createTemporary("notification template");
    try {
      context.receiverSession(tempSession);
      tempSession.changeSessionUser((IUser) context.receiver(), "notification template");
      return toMessageWithSession(tempSession);
    } finally {
      sessions.destroy(tempSession.getIdentifier());
    }
  }

  private Message toMessageInSession() {
    // With a project the message is built inside its application context and then its project
    // context; without one it is built in the current context.
    return notification.project()
            .map(project -> new ApplicationContext(project.app()).getInContext(this::toMessageInApp))
            .orElseGet(this::toMessageInProject);
  }

  private Message toMessageInApp() {
    // Must be set before entering the project context because the template may reference
    // "ivy.application.…" paths.
    context.variable("ivy.application", notification.project().get().app());
    return new ProjectContext(notification.project().get()).getInContext(this::toMessageInProject);
  }

  private Message toMessageInProject() {
    setupContext();
    Result result = event.provideMessageContext(context);
    // A failed Result short-circuits: its text becomes the whole message and no template is looked
    // up.
    if (!result.success()) {
      return new Message(result.message());
    }

    // Carries the notification's own template name; if no provider matches,
    // MessageTemplateProviders retries with the default template and then with default channel and
    // template.
    var key = new TemplateKey(event.kind(), delivery.channel(), messageType, notification.template());
    var template = MessageTemplateProviders.forKey(key, notification.projectModel().orElse(null));
    return template.expand(context);
  }

  private void setupContext() {
    Class<?> payloadType = payloadClass(event);

    var payload = PayloadSerializer.toObject(notification.payload(), payloadType, notification.project());
    context.variable("payload", payload);
    context.variable("receiver", context.receiver());
  }

  /**
   * Returns the first concrete Class argument among the interfaces the event class declares
   * directly, e.g. a class implementing NotificationEvent<P> yields P. Type variables and
   * wildcards are skipped, and interfaces declared only on a superclass are not seen, so such an
   * event throws.
   */
  private static Class<?> payloadClass(NotificationEvent<?> event) {
    for (Type genericInterface : event.getClass().getGenericInterfaces()) {
      if (genericInterface instanceof ParameterizedType parameterizedType) {
        for (Type t : parameterizedType.getActualTypeArguments()) {
          if (t instanceof Class<?> clazz) {
            return clazz;
          }
        }
      }
    }
    throw new RuntimeException("type not found");
  }

}
