/*
 * Ends the request's Ivy security session once the outgoing message reaches the SEND phase, using
 * a session provider built from the given security context.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.security.ISecurityContext;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * Destroys the current session.
 *
 */
public class DestroySessionInterceptor extends AbstractPhaseInterceptor<Message>
{
  private SessionProvider sessionHandler;

  public DestroySessionInterceptor(ISecurityContext securityContext)
  {
    super(Phase.SEND);
    this.sessionHandler = new SessionProvider(securityContext);
  }

  @Override
  public void handleMessage(Message message) {
    // Nothing happens if the servlet request has no registered session or if that session is the
    // system user's session.
    sessionHandler.destroyCurrent();
  }
}
