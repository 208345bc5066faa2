/*
 * Signs a SOAP request into a new Ivy security session when the CXF security context already
 * carries a principal that the web container has approved. handleMessage reads that principal and
 * returns quietly if there is none. trySingleSignOn then creates a session and lets it
 * authenticate the principal. It either registers the session on the current servlet request or
 * destroys it.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISessionInternal;

import java.security.Principal;

import org.apache.cxf.binding.soap.interceptor.SoapHeaderInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.security.SecurityContext;

/**
 * Authenticates a WebService request if the user principal has already been
 * approved by the web container.
 * 
 */
public class IvySingleSignOnAwareAuthenticationInterceptor extends SoapHeaderInterceptor
{
  private SessionProvider sessionProvider;

  public IvySingleSignOnAwareAuthenticationInterceptor(ISecurityContext securityContext)
  {
    this.sessionProvider = new SessionProvider(securityContext);
  }

  @Override
  public void handleMessage(Message message) throws Fault
  {
    SecurityContext securityContext = message.get(SecurityContext.class);
    // A missing context or principal lets the request continue without authentication and raises
    // no fault.
    if (securityContext == null)
    {
      return;
    }
    Principal principal = securityContext.getUserPrincipal();
    if (principal == null)
    {
      return;
    }
    trySingleSignOn(principal);
  }

  private void trySingleSignOn(Principal principal)
  {
    ISessionInternal session = sessionProvider.create();
    boolean authenticated = false;
    try
    {
      // The finally block also runs when this call throws. A session that failed to authenticate
      // is then destroyed before the exception propagates.
      session.authenticateWebContainerApprovedUser(principal);
      // only a session with a user counts as authenticated
      authenticated = session.getSessionUser() != null;
    }
    finally
    {
      if (!authenticated)
      {
        sessionProvider.destroy(session);
        session = null; // session must not be reused!
      }
      else
      {
        // Only a session whose user is set becomes the request's current session.
        sessionProvider.register(session);
      }
    }
  }
}
