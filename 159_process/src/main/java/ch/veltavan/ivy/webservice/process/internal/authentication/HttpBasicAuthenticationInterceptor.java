package ch.veltavan.ivy.webservice.process.internal.authentication;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.restricted.basic.AuthenticatedUserCache;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.security.Password;

import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * This interceptor authenticates incoming requests with the user name and password of the HTTP
 * basic authentication. A request that an interceptor before this one has already authenticated
 * (single sign on) passes untouched. A request without credentials, or with credentials of no Ivy
 * user, is rejected with HTTP status 401.
 */
public class HttpBasicAuthenticationInterceptor extends AbstractPhaseInterceptor<Message>
{
  private static final int UNAUTHORIZED = 401;
  private final SessionProvider sessionProvider;

  public HttpBasicAuthenticationInterceptor(ISecurityContext securityContext)
  {
    super(Phase.UNMARSHAL);
    this.sessionProvider = new SessionProvider(securityContext);
  }

  @Override
  public void handleMessage(Message message) throws Fault
  {
    if (sessionProvider.hasCurrent())
    {
      return;
    }
    AuthorizationPolicy policy = message.get(AuthorizationPolicy.class);
    if (policy == null || policy.getUserName() == null)
    {
      throw unauthorized(new SecurityException("HTTP basic authentication required"));
    }
    String name = policy.getUserName();
    String password = policy.getPassword() == null ? "" : policy.getPassword();
    // The session is put on the servlet request before authenticating, so it is destroyed after
    // the call also when authentication fails.
    ISessionInternal session = sessionProvider.createAndRegister("SOAP-HTTP-BASIC");
    try
    {
      AuthenticatedUserCache authenticatedUserCache = DiCore.getGlobalInjector()
              .getInstance(AuthenticatedUserCache.class);
      authenticatedUserCache.authenticateUser(session, name, new Password(password),
              HttpBasicAuthenticationInterceptor.class);
    }
    catch (PersistencyException | AuthenticationException ex)
    {
      throw unauthorized(new SecurityException("Could not authenticate user " + name, ex));
    }
  }

  private static Fault unauthorized(SecurityException ex)
  {
    Fault fault = new Fault(ex);
    fault.setStatusCode(UNAUTHORIZED);
    return fault;
  }
}
