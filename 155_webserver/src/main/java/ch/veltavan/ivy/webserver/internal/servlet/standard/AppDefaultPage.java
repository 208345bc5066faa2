/*
 * Serves one standard application page: it sends anonymous users to the login page when needed,
 * otherwise redirects to a process start configured for the page or to the built-in faces page.
 * Instances hold only final fields and work on the request context they are given, so servlets
 * share one static instance across requests.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.context.DevWfUiUrlPath;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.StandardProcessType;
import ch.veltavan.ivy.workflow.standard.DefaultPagesConfigurator;
import ch.veltavan.util.uri.UriChecker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.Strings;

public final class AppDefaultPage {

  /**
   * Loaded once when the class is initialised. A missing resource makes getResourceAsStream return
   * null, the read fails, and the class cannot be initialised.
   */
  private static final String REDIRECT_TEMPLATE = loadRedirectTemplate();
  private static String loadRedirectTemplate()
  {
    try
    {
      try (InputStream in = AppDefaultPage.class.getResourceAsStream("redirect-template.html"))
      {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Cannot read redirect template", ex);
    }
  }
  
  private final DefaultPageConstants.AppPage page;
  private final StandardProcessType processType;
  /**
   * When true, handleRequest checks the session user before anything else.
   */
  private final boolean requiresLogin;

  public AppDefaultPage(DefaultPageConstants.AppPage page, StandardProcessType processType, boolean requiresLogin) {
    this.page = page;
    this.processType = processType;
    this.requiresLogin = requiresLogin;
  }

  /**
   * The order matters: login check first, then a customised process start, and only without one
   * the built-in page.
   */
  public void handleRequest(HttpRequestContext requestContext) throws Exception {
    if (requiresLogin && requestContext.getOrThrow(ISession.class).isSessionUserUnknown()) {
      redirectToLoginPage(requestContext);
      return;
    }

    Optional<IProcessStart> customizedProcessStart = getCustomizedProcessStart(requestContext);
    if (customizedProcessStart.isPresent()) {
      redirectToCustomizedProcess(customizedProcessStart.get(), requestContext);
    } else {
      forwardToDefaultPage(requestContext);
    }
  }

  /**
   * A null processType means the page cannot be customised. An application in the context takes
   * precedence; otherwise the security context must be present or getOrThrow fails.
   */
  private Optional<IProcessStart> getCustomizedProcessStart(HttpRequestContext requestContext) throws RequestException
  {
    if (processType == null)
    {
      return Optional.empty();
    }
    
    var app = requestContext.get(IApplication.class);
    if (app.isPresent())
    {
      return DefaultPagesConfigurator.of(app.get()).findProcessStart(processType);
    }

    var securityContext = requestContext.getOrThrow(ISecurityContext.class);
    return DefaultPagesConfigurator.of(securityContext).findProcessStart(processType);
  }

  /**
   * Rebuilds the requested URL so the login page can return to it; for example context "/ivy",
   * servlet "/app", path "/tasks" and query "a=1" give "/ivy/app/tasks?a=1".
   */
  private void redirectToLoginPage(HttpRequestContext requestContext) throws Exception {
    HttpServletRequest request = requestContext.request();

    StringBuilder url = new StringBuilder();
    String contextPath = request.getContextPath();
    if (contextPath != null) {
      url.append(contextPath);
    }
    String servletPath = request.getServletPath();
    if (servletPath != null) {
      url.append(servletPath);
    }
    String pathInfo = request.getPathInfo();
    if (pathInfo != null) {
      url.append(pathInfo);
    }
    String queryString = request.getQueryString();
    if (queryString != null) {
      url.append("?").append(queryString);
    }

    String originalUrl = Strings.CS.prependIfMissing(url.toString(), "/");
    // An empty context path is used because request dispatcher paths are relative to the servlet
    // context; the login page is forwarded on the server, not redirected.
    String loginUrl = DefaultPageConstants.login("", originalUrl);
    request.getServletContext().getRequestDispatcher(loginUrl).forward(request, requestContext.response());
  }

  /**
   * Despite its name this sends a client redirect to the faces page under the security context's
   * path and keeps the query string.
   */
  private void forwardToDefaultPage(HttpRequestContext requestContext) {
    var path = DevWfUiUrlPath.toPath(ISecurityContext.current());
    redirectTo(requestContext, path + "/faces/" + DefaultPageConstants.toDefaultXhtmlFullName(page));
  }

  private void redirectTo(HttpRequestContext requestContext, String baseUri) {
    HttpServletRequest request = requestContext.request();
    StringBuilder uri = new StringBuilder();
    uri.append(baseUri);
    if (request.getQueryString() != null) {
      uri.append('?');
      uri.append(request.getQueryString());
    }
    try {
      requestContext.response().sendRedirect(uri.toString());
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Only parameters listed by the process type are copied, and absent ones are skipped.
   * processType is non-null here because a customised start exists only when it is set.
   */
  private void redirectToCustomizedProcess(IProcessStart customizedProcessStart, HttpRequestContext requestContext) {
    var params = new HashMap<String, String>();
    for (String paramName : processType.queryParameterNames()) {
      String paramValue = requestContext.queryAndForm().parameter(paramName).asUnsafeStringOrNull();// NOSONAR
      if (paramValue != null) {
        params.put(paramName, paramValue);
      }
    }
    var redirectUri = customizedProcessStart.getLink().queryParams(params).toUri();
    // The URI passes through UriChecker before it is written. toASCIIString percent-encodes any
    // non-ASCII characters.
    UriChecker.checkUrl(redirectUri);
    writeRedirectResponse(requestContext, redirectUri.toASCIIString());
  }

  /**
   * The redirect is an HTML page built from the template, not a 3xx status, and the headers tell
   * browsers and proxies not to cache it.
   */
  private void writeRedirectResponse(HttpRequestContext requestContext, String redirectUri)
  {
    HttpServletResponse response = requestContext.response();
    response.setContentType("text/html;charset=UTF-8");
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
    response.setHeader("Pragma", "no-cache"); // HTTP 1.0 compatibility
    response.setHeader("Expires", "0");
    
    // The URI is the single format argument to the template.
    String content = String.format(REDIRECT_TEMPLATE, redirectUri);
    try
    {
      response.getWriter().write(content);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

}
