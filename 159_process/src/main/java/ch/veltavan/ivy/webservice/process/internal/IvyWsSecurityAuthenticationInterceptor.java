/*
 * Checks WS-Security username-token credentials against the Ivy security system. The CXF base
 * interceptor extracts the token and calls createSubject. createSubject creates a session and
 * registers it on the current servlet request. It then authenticates the name and password and
 * returns a subject holding only the user name as principal.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.security.Password;

import java.util.Map;

import javax.security.auth.Subject;

import org.apache.cxf.common.security.SimplePrincipal;
import org.apache.cxf.ws.security.wss4j.AbstractUsernameTokenAuthenticatingInterceptor;

/**
 * Authenticates the user against the current Ivy security system using the
 * username/password credentials provided in the WS-Security username token.
 * The authenticated session is registered as the current session.
 * 
 */
public class IvyWsSecurityAuthenticationInterceptor extends AbstractUsernameTokenAuthenticatingInterceptor
{
  private SessionProvider sessionProvider;

  public IvyWsSecurityAuthenticationInterceptor(Map<String,Object> props, ISecurityContext securityContext)
  {
    super(props);
    // Digest tokens are allowed to reach createSubject, which rejects them with a
    // SecurityException before any session is created.
    setSupportDigestPasswords(true);
    this.sessionProvider = new SessionProvider(securityContext);
  }

  @Override
  protected Subject createSubject(String name, String password, boolean isDigest, String nonce, String created) throws SecurityException
  {
    if (isDigest)
    {
      throw new SecurityException("Digest authetication is not yet supported");
    }
    try
    {
      // The session is registered before authentication. It is therefore attached to the servlet
      // request whether or not the credentials are accepted.
      ISession session = sessionProvider.createAndRegister();
      session.authenticateSessionUser(name, new Password(password));
      Subject subject = new Subject();
      subject.getPrincipals().add(new SimplePrincipal(name));
      return subject;
    }
    catch (PersistencyException ex)
    {
      // Persistence and authentication failures both become the same SecurityException, carrying
      // the user name and the original cause.
      throw new SecurityException("Could not authenticate user " + name, ex);
    }
    catch (AuthenticationException ex)
    {
      throw new SecurityException("Could not authenticate user " + name, ex);
    }
  }
}
