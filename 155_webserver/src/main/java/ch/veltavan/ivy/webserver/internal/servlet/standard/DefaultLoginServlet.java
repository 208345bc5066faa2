/*
 * Handles both the login form submission and the display of the login page. A request carrying
 * both a username and a password authenticates the session user and redirects back. Any other
 * request logs the current user out and renders the login page, which may be a configured process
 * start.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.request.OpenRedirectVulnerabilityUtil;
import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.request.RequestParameter;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.StandardProcessType;
import ch.veltavan.security.Password;

public class DefaultLoginServlet extends AbstractServlet {
    
  private static final AppDefaultPage LOGIN =
          new AppDefaultPage(DefaultPageConstants.AppPage.LOGIN, StandardProcessType.DefaultLoginPage, false);

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    RequestParameter username = requestContext.queryAndForm().parameter("username");
    RequestParameter password = requestContext.queryAndForm().parameter("password");
    var originalUrl = requestContext.queryAndForm().parameter("originalUrl").asUnsafeStringOrNull();

    // When the isValid check rejects originalUrl, the context path becomes the target, so the
    // success and retry redirects below always use the checked value.
    if (!OpenRedirectVulnerabilityUtil.isValid(originalUrl, requestContext.request())) {
      originalUrl = requestContext.request().getServletContext().getContextPath();
    }
    
    ISession session = requestContext.getOrThrow(ISession.class);
    // Both parameters must be present; a request with only one of them falls through to logout and
    // the login page.
    if (username.isPresent() && password.isPresent()) {
      try {
        Password pw = new Password(password.asUnsafeString()); // NOSONAR
        session.authenticateSessionUser(username.asUnsafeString(), // NOSONAR
                                        pw);
        // originalUrl has been checked against open redirects above
        requestContext.response().sendRedirect(originalUrl);
      } catch (AuthenticationException authEx) {        
        // A failed login redirects to the login page with the original target and the entered
        // username, so the next submission still returns to the same place.
        requestContext.response().sendRedirect(DefaultPageConstants.login(requestContext.request().getContextPath(), 
                                                                          originalUrl, 
                                                                          username.asUnsafeString())); // NOSONAR
      }
    } else {
      // The session is logged out before the page is shown. LOGIN does not require login, so
      // showing it never forwards to the login page again.
      session.logoutSessionUser();
      LOGIN.handleRequest(requestContext);
    }
  }
  
  public static void configureApp(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultLoginServlet.class, DefaultPageConstants.AppPage.LOGIN.uri, "/login")
            .withFilter(SessionFilter.class);
  }
  
  public static void configureSecurityContext(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultLoginServlet.class, DefaultPageConstants.AppPage.LOGIN.uri)
            .withFilter(SessionFilter.class);
  }
  
}
