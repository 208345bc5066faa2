/*
 * Response filter that unwinds per-request state after a resource has run. It reads the
 * application and session stored as request properties under their class names. It pops each from
 * its manager only if it is still the current one there, then destroys the session unless its user
 * is the system user. Requests without a stored application are left untouched, session included.
 */
package ch.veltavan.ivy.webserver.internal.rest.security;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;

import java.io.IOException;

import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;

public class ApplicationSessionResponseFilter implements ContainerResponseFilter
{
  @Inject
  private IApplicationConfigurationManager applicationConfigurationManager;

  @Inject
  private ISecurityManager securityManager;

  @Override
  public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException
  {
    IApplication application = (IApplication)requestContext.getProperty(IApplication.class.getName());
    
    if (application==null)
    {
      return;
    }
    
    popApplication(application);
    popSession(requestContext);
  }

  private void popApplication(IApplication application)
  {
    // Compared by identity, so only that exact instance is popped from the current-application
    // stack.
    if (application==applicationConfigurationManager.getCurrentApplication())
    {
      applicationConfigurationManager.popCurrentApplication();
    }
  }

  private void popSession(ContainerRequestContext requestContext)
  {
    ISession session = (ISession)requestContext.getProperty(ISession.class.getName());
    
    if (session==null)
    {
      return;
    }
    
    if (session == securityManager.getCurrentSession())
    {
      securityManager.popCurrentSession();
    }

    if (session.isSessionUserSystemUser())
    {
      return;
    }

    // Non-system sessions are destroyed by identifier through their own security context once the
    // response is filtered.
    session.getSecurityContext().sessions().destroy(session.getIdentifier());
  }
}
