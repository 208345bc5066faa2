/*
 * Authenticates each JAX-RS request at authentication priority. It resolves the application from
 * the servlet context, then finds or creates a session for it. Both are published as request
 * properties and pushed into the request scope, and then the annotation checks run. The inner
 * AppFilter and SessionFilter use the repository and servlet request injected into the enclosing
 * filter. DenyAll is tested first, so a denied method never touches sessions; the login and role
 * checks run only once a session is known.
 */
package ch.veltavan.ivy.webserver.internal.rest.security;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.request.restricted.BasicAuthProvider;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.internal.rest.IvyRestRequestScope;

import java.io.IOException;
import java.security.Principal;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;

@Priority(Priorities.AUTHENTICATION)
public class ApplicationSessionRequestFilter implements ContainerRequestFilter {

  @Inject
  private IApplicationRepository apps;

  @Context
  private ResourceInfo resourceInfo;

  @Inject
  private HttpServletRequest httpRequest;

  @Inject
  private IvyRestRequestScope ivyScope;

  @Override
  public void filter(ContainerRequestContext request) throws IOException {
    // Annotations are read per request from the matched resource method, which gives access to
    // both the method's rules and its declaring class's rules.
    SecurityAnnotations securityAnnotations = new SecurityAnnotations(resourceInfo.getResourceMethod());
    AnnotationChecker bouncer = new AnnotationChecker(securityAnnotations);
    bouncer.checkDenyAll();

    IApplication application = new AppFilter().detectApplication(request);

    SessionInfo sessionResult = new SessionFilter().detectSession(request, application, securityAnnotations);

    // The scope is pushed before the login and role checks, so it is already populated when either
    // of those checks throws.
    ivyScope.push(request, application, sessionResult);

    bouncer.checkLoggedIn(sessionResult.session());
    bouncer.checkRoleRestrictions(application, sessionResult.session());
  }

  private class AppFilter {

    private IApplication detectApplication(ContainerRequestContext request) {
      IApplication app = apps.findByName(IWebServer.getIvyAppName(httpRequest.getServletContext()))
              .orElse(null);
      request.setProperty(IApplication.class.getName(), app);
      return app;
    }
  }

  private class SessionFilter {

    private SessionInfo detectSession(ContainerRequestContext request, IApplication application,
            SecurityAnnotations securityAnnotations) {

      // An empty result means every strategy failed and the method is not PermitAll. The realm
      // string from getBasicRealm becomes the challenge of the 401.
      SessionInfo result = createSession(request, application, securityAnnotations);
      if (result.isEmpty()) {
        throw new NotAuthorizedException(getBasicRealm());
      }
      // Exposing the session both as a property and through the JAX-RS SecurityContext lets later
      // code read it either way.
      request.setProperty(ISession.class.getName(), result.session());
      request.setSecurityContext(new RestSecurityContext(result.session()));
      return result;
    }

    /**
     * Strategies are tried in a fixed order and the first non-empty result wins: an existing HTTP
     * session, a principal approved by the web container, Basic credentials, then the system
     * session for PermitAll methods. For example, a request with a live session and a wrong Basic
     * header gets empty back from handleBasicAuth, so it ends in a 401 instead of falling through
     * to a new session.
     */
    private SessionInfo createSession(ContainerRequestContext requestContext,
            IApplication application, SecurityAnnotations securityAnnotations) {
      SessionInfo session = getExistingSession(application);
      if (!session.isEmpty()) {
        return handleBasicAuth(session, requestContext);
      }

      session = createSsoSession(requestContext, application);
      if (!session.isEmpty()) {
        return session;
      }

      session = createBasicAuthSession(requestContext, application);
      if (!session.isEmpty()) {
        return session;
      }

      return getSystemSessionForPermitAll(application, securityAnnotations);
    }

    private SessionInfo getExistingSession(IApplication app) {
      var securityContext = (ISecurityContextInternal) app.getSecurityContext();
      return SessionInfo.existingOrEmpty(
              securityContext.getExistingSessionFor(httpRequest));
    }

    private SessionInfo createSsoSession(ContainerRequestContext requestContext,
            IApplication application) {
      Principal user = requestContext.getSecurityContext().getUserPrincipal();
      if (user == null) {
        return SessionInfo.empty();
      }
      // The session is created before authentication. If the principal maps to no known user, that
      // session is destroyed again before returning empty.
      var session = (ISessionInternal) application.getSecurityContext().sessions().create("REST-SSO");
      session.authenticateWebContainerApprovedUser(user);
      if (session.isSessionUserUnknown()) {
        application.getSecurityContext().sessions().destroy(session.getIdentifier(), "LOGIN-NOT-SUCCESSFUL");
        return SessionInfo.empty();
      }
      return SessionInfo.created(session);
    }

    private SessionInfo handleBasicAuth(SessionInfo sessionInfo, ContainerRequestContext requestContext) {
      BasicAuthProvider basicAuthProvider = new BasicAuthProvider(requestContext);
      // Without an Authorization header the existing session is kept as it is. With one, the
      // credentials must log in to that same session or the result is empty.
      if (basicAuthProvider.isAuthorizationSet()) {
        if (!basicAuthProvider.loginHttpBasicUser(sessionInfo.session())) {
          return SessionInfo.empty();
        }
      }
      return sessionInfo;
    }

    private SessionInfo createBasicAuthSession(ContainerRequestContext requestContext,
            IApplication application) {
      BasicAuthProvider basicAuthProvider = new BasicAuthProvider(requestContext);
      if (basicAuthProvider.isAuthorizationSet()) {
        // createdOrEmpty turns a null session from a failed Basic login into the empty marker.
        return SessionInfo.createdOrEmpty(
                basicAuthProvider.createSessionIfBasicAuthSuccessful(application, "REST-BASICAUTH"));
      }
      return SessionInfo.empty();
    }

    private SessionInfo getSystemSessionForPermitAll(IApplication application,
            SecurityAnnotations securityAnnotations) {
      // Marked as existing rather than created, because the system session is fetched here, not
      // made for this request.
      if (securityAnnotations.isPermitAll()) {
        return SessionInfo.existing(application.getSecurityContext().sessions().systemUser());
      }
      return SessionInfo.empty();
    }

  }

  /**
   * Builds the challenge value Basic realm="<name> API", with the name taken from Advisor, e.g. a
   * name X gives Basic realm="X API".
   */
  public static String getBasicRealm() {
    return new StringBuilder("Basic realm=\"")
            .append(Advisor.instance().getApplicationName())
            .append(" API\"")
            .toString();
  }

}
