/*
 * Authenticates SOAP callers from a WS-Security UsernameToken against Ivy users. The CXF base
 * class reads the token and calls createSubject, which creates a temporary Ivy session, stores it
 * on the current servlet request through SessionProvider, and has the user cache authenticate that
 * session. On success, a Subject with a principal carrying the user name is returned. Failures
 * reach CXF as a SecurityException.
 */
package ch.veltavan.ivy.webservice.process.internal.authentication;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.restricted.basic.AuthenticatedUserCache;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.security.Password;

import java.util.Map;

import javax.security.auth.Subject;

import org.apache.cxf.common.security.SimplePrincipal;
import org.apache.cxf.ws.security.wss4j.AbstractUsernameTokenAuthenticatingInterceptor;

/**
 * This interceptor will authenticate incoming requests using WS-Security
 * 'UsernameToken'. If the token can be authenticated successfully, the
 * initiator will receive full Ivy user rights.
 */
public class IvyWsSecurityAuthenticationInterceptor extends AbstractUsernameTokenAuthenticatingInterceptor
{
  private final SessionProvider sessionProvider;

  public IvyWsSecurityAuthenticationInterceptor(Map<String, Object> properties, ISecurityContext securityContext)
  {
    super(properties);
    // Lets digest tokens reach createSubject, where the isDigest check then rejects them.
    setSupportDigestPasswords(true);
    this.sessionProvider = new SessionProvider(securityContext);
  }

  @Override
  protected Subject createSubject(String name, String password, boolean isDigest, String nonce, String created)
          throws SecurityException
  {
    if (isDigest)
    {
      throw new SecurityException("Digest authetication is not yet supported");
    }
    try
    {
      // Registered before authenticating, so the session is already on the request when the user
      // cache works with it, and DestroySessionInterceptor can find it at send phase.
      ISessionInternal session = sessionProvider.createAndRegister("SOAP-WSSECURITY");

      AuthenticatedUserCache authenticatedUserCache = DiCore.getGlobalInjector()
              .getInstance(AuthenticatedUserCache.class);
      // A wrong name or password, or a lookup failure, throws one of the two exceptions caught
      // below.
      authenticatedUserCache.authenticateUser(session, name, new Password(password),
              IvyWsSecurityAuthenticationInterceptor.class);

      // The Subject carries only a principal with the given name and no credentials.
      Subject response = new Subject();
      response.getPrincipals().add(new SimplePrincipal(name));
      return response;
    }
    catch (PersistencyException | AuthenticationException ex)
    {
      // Keeps the original exception as cause while CXF gets the SecurityException it expects from
      // createSubject.
      throw new SecurityException("Could not authenticate user " + name, ex);
    }
  }
}
