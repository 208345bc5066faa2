package ch.veltavan.ivy.webservice.process.internal.authentication;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISessionInternal;

import java.security.Principal;

import org.apache.cxf.binding.soap.interceptor.SoapHeaderInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.security.SecurityContext;

/**
 * This interceptor is not the master of the authentication. It intercepts
 * requests which are authenticated by other means prior to this interceptor.
 * It continues the current HTTP session and authenticates the underlying user
 * per single sign on
 */
public class IvySingleSignOnAwareAuthenticationInterceptor extends SoapHeaderInterceptor
{
  private final SessionProvider sessionProvider;

  public IvySingleSignOnAwareAuthenticationInterceptor(ISecurityContext securityContext)
  {
    this.sessionProvider = new SessionProvider(securityContext);
  }

  @Override
  public void handleMessage(Message message) throws Fault
  {
    // Without a container security context or principal the request passes on untouched and no Ivy
    // session is created.
    SecurityContext secContext = message.get(SecurityContext.class);
    if (secContext == null)
    {
      return;
    }
    Principal userPrincipal = secContext.getUserPrincipal();
    if (userPrincipal == null)
    {
      return;
    }
    
    trySingleSignOn(userPrincipal);
  }

  /**
   * The session is put on the request only if the container-approved principal maps to an Ivy
   * user; otherwise it is destroyed.
   */
  private void trySingleSignOn(Principal userPrincipal)
  {    
      ISessionInternal session = sessionProvider.create("SOAP-SSO");
      
      boolean isAuthenticated = false;
      try
      {
        session.authenticateWebContainerApprovedUser(userPrincipal);
        isAuthenticated = (session.getSessionUser() != null);
      }
      finally
      {
        // The finally block also runs when authentication throws, so a failed session is destroyed
        // rather than left alive.
        if (isAuthenticated)
        {
          sessionProvider.register(session);
        }
        else
        {
          sessionProvider.destroy(session, "LOGIN-NOT-SUCCESFUL");
          session = null;
        }
      }
  }
}
