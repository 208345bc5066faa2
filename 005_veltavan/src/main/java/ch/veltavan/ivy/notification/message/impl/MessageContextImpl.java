/*
 * Map-backed MessageContext that holds variables, the receiver, an optional session, the link
 * renderer and the unresolved actions for one message expansion. It is built from a user with no
 * session, or from a session whose user becomes the receiver; a session can also be attached
 * later. Variables are write-once through variable(name, value) and can be replaced through
 * overwriteVariable.
 */
package ch.veltavan.ivy.notification.message.impl;

import ch.veltavan.ivy.notification.action.NotificationAction.Unresolved;
import ch.veltavan.ivy.notification.message.LinkRenderer;
import ch.veltavan.ivy.notification.message.MessageContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class MessageContextImpl implements MessageContext
{
  private final Map<String, Object> variables = new HashMap<>();
  private final IUser receiver;
  /**
   * Never null: it starts empty or holds the constructor's session, and receiverSession(ISession)
   * replaces it only with Optional.of.
   */
  private Optional<ISession> receiverSession;
  private LinkRenderer linkRenderer;
  private Unresolved detailsAction;
  private Unresolved startAction;

  public MessageContextImpl(IUser receiver)
  {
    this.receiver = receiver;
    this.receiverSession = Optional.empty();
  }

  public MessageContextImpl(ISession receiverSession)
  {
    this.receiver = receiverSession.getSessionUser();
    this.receiverSession = Optional.of(receiverSession);
  }

  @Override
  public void variable(String name, Object value)
  {
    // containsKey also sees keys mapped to null, so variable("a", null) followed by variable("a",
    // 1) still throws.
    if (variables.containsKey(name))
    {
      throw new IllegalArgumentException("Variable with given name already exists");
    }
    overwriteVariable(name, value);
  }
  
  @Override
  public void overwriteVariable(String name, Object value)
  {
    variables.put(name, value);
  }

  @Override
  public Object variable(String name)
  {
    return variables.get(name);
  }

  @Override
  public Set<String> variableNames()
  {
    // Returns the map's live key set, so it reflects later writes.
    return variables.keySet();
  }

  @Override
  public <T> T payload()
  {
    // Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns the
    // result, and a missing payload returns null.
    return (T) variables.get(PAYLOAD);
  }

  @Override
  public ISecurityMember receiver()
  {
    return receiver;
  }

  @Override
  public Optional<ISession> receiverSession()
  {
    return receiverSession;
  }

  @Override
  public void receiverSession(ISession session)
  {
    this.receiverSession = Optional.of(session);
  }

  @Override
  public void linkRenderer(LinkRenderer renderer)
  {
    this.linkRenderer = renderer;
  }

  @Override
  public LinkRenderer linkRenderer()
  {
    return linkRenderer;
  }

  @Override
  public void detailsAction(Unresolved action)
  {
    this.detailsAction = action;
  }

  @Override
  public Unresolved detailsAction()
  {
    return detailsAction;
  }

  @Override
  public void startAction(Unresolved action)
  {
    this.startAction = action;
  }

  @Override
  public Unresolved startAction()
  {
    return startAction;
  }
}
