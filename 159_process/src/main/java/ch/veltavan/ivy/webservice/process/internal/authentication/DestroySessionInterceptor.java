package ch.veltavan.ivy.webservice.process.internal.authentication;

import ch.veltavan.ivy.security.ISecurityContext;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * This Interceptor will destroy the current active session. It should be only
 * added if this is the last in chain. This will reduce the overhead of
 * unnecessary session objects.
 * 
 */
public class DestroySessionInterceptor extends AbstractPhaseInterceptor<Message>
{
  private final SessionProvider sessionHandler;
  
  public DestroySessionInterceptor(ISecurityContext securityContext)
  {
    // Runs in the SEND phase, after the response is built, so the session used for the call is
    // dropped once the call is done.
    super (Phase.SEND);
    sessionHandler = new SessionProvider(securityContext);
  }

  @Override
  public void handleMessage(Message message)
  {
    sessionHandler.destroyCurrent();
  }
}
