/*
 * Runs at authentication priority for each REST request. It reads the security annotations of the
 * matched resource method and rejects DenyAll first. It then resolves the application and security
 * context from servlet-context attributes, finds or creates the session, and pushes all three into
 * the ivy request scope. The scope is filled before the login and role checks, so it is set even
 * when those checks reject the request.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.security;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.engine.rest.service.jersey.IvyRestRequestScope;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.io.IOException;
import java.util.Optional;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;

@Priority(Priorities.AUTHENTICATION)
public class ApplicationSessionRequestFilter implements ContainerRequestFilter {

  @Inject
  private IApplicationRepository apps;
  @Inject
  private ISecurityContextRepository securityContexts;
  @Context
  private ResourceInfo resourceInfo;
  @Inject
  private HttpServletRequest httpRequest;
  @Inject
  private IvyRestRequestScope ivyScope;

  @Override
  public void filter(ContainerRequestContext request) throws IOException {
    SecurityAnnotations securityAnnotations = new SecurityAnnotations(resourceInfo.getResourceMethod());

    AnnotationChecker bouncer = new AnnotationChecker(securityAnnotations);
    // DenyAll fails before any session lookup, so no temporary session is created for a request
    // that is always forbidden.
    bouncer.checkDenyAll();

    // Also stores the application as a request property under the IApplication class name for
    // later readers.
    IApplication application = new AppFilter().detect(request);
    ISecurityContext securityContext = new SecurityContextFilter().detect();

    // SessionFilter throws NotAuthorizedException when no session can be found or made, so
    // sessionResult is never empty after this line.
    SessionInfo sessionResult = new SessionFilter(request, securityContext, securityAnnotations)
            .detect(getExistingSession(securityContext));

    ivyScope.push(request, application, sessionResult);

    bouncer.checkLoggedIn(sessionResult.session());
    // application is null when the name attribute matches no application; it is only used when the
    // method lists roles.
    bouncer.checkRoleRestrictions(application, sessionResult.session());
  }

  private class AppFilter {

    private IApplication detect(ContainerRequestContext request) {
      String name = (String) httpRequest.getServletContext()
        .getAttribute("ch.veltavan.ivy.application.IApplication.Name");
      IApplication app = apps.findByName(name).orElse(null);
      request.setProperty(IApplication.class.getName(), app);
      return app;
    }
  }

  private class SecurityContextFilter {

    private ISecurityContext detect() {
      String name = (String) httpRequest.getServletContext()
              .getAttribute("ch.veltavan.ivy.security.ISecurityContext.Name");
      return securityContexts.get(name);
    }

  }

  private Optional<ISession> getExistingSession(ISecurityContext securityContext) {
    // The cast relies on the repository returning an ISecurityContextInternal; any other
    // implementation fails with ClassCastException.
    var ctx = (ISecurityContextInternal) securityContext;
    return ctx.getExistingSessionFor(httpRequest);
  }

}
