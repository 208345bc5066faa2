/*
 * Describes the state a message template expands against for one receiver: named variables, the
 * receiver and an optional session, a link renderer, and unresolved details and start actions. The
 * static factories build a MessageContextImpl from either a user or a session.
 */
package ch.veltavan.ivy.notification.message;

import ch.veltavan.ivy.notification.action.NotificationAction.Unresolved;
import ch.veltavan.ivy.notification.message.impl.MessageContextImpl;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;

import java.util.Optional;
import java.util.Set;

public interface MessageContext
{
  /**
   * Variable name under which payload() looks up its value.
   */
  public static final String PAYLOAD = "payload";
  public static final String RECEIVER = "receiver";
  public static final String APPLICATION = "ivy.application";

  void linkRenderer(LinkRenderer renderer);
  LinkRenderer linkRenderer();

  void variable(String name, Object value);
  void overwriteVariable(String name, Object value);
  
  Object variable(String name);
  Set<String> variableNames();

  <T> T payload();

  ISecurityMember receiver();
  Optional<ISession> receiverSession();
  void receiverSession(ISession session);
  
  void detailsAction(Unresolved action);
  Unresolved detailsAction();

  void startAction(Unresolved action);
  Unresolved startAction();

  public static MessageContext create(ISession receiverSession)
  {
    return new MessageContextImpl(receiverSession);
  }

  public static MessageContext create(IUser receiver)
  {
    return new MessageContextImpl(receiver);
  }
}
