/*
 * Redirect exception whose target is the login page. That page is the application's configured
 * DefaultLoginPage process start if one is found, otherwise the system login path under the
 * servlet context path. Both forms pass the current request URI and query string as the
 * originalUrl parameter.
 */
package ch.veltavan.ivy.webserver.internal.exception;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.StandardProcessType;
import ch.veltavan.ivy.workflow.standard.DefaultPagesConfigurator;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RedirectToLoginPage extends RedirectToStandardPage
{
  public RedirectToLoginPage(HttpServletRequest req, ITask task)
  {
    super(getDefaultLoginPage(req, task.getApplication()));
  }

  public static URI getDefaultLoginPage(HttpServletRequest req, IApplication app)
  {
    var configuredLoginPage = getConfiguredLoginPage(req, app);
    if (configuredLoginPage != null)
    {
      return configuredLoginPage;
    }

    return createSystemDefaultLoginPage(req);
  }

  private static URI getConfiguredLoginPage(HttpServletRequest req, IApplication app)
  {
    // The configured-page lookup runs through Sudo.get; an empty result makes getDefaultLoginPage
    // fall back to the system page.
    var loginPageLink = Sudo.get(() -> {
      return DefaultPagesConfigurator.of(app).findProcessStart(StandardProcessType.DefaultLoginPage);
    });

    if (loginPageLink.isEmpty())
    {
      return null;
    }

    Map<String, String> startParams = Map.of("originalUrl", currentUri(req));
    return loginPageLink.get().getLink().queryParams(startParams).toUri();
  }

  private static URI createSystemDefaultLoginPage(HttpServletRequest req)
  {
    String currentUri = currentUri(req);
    return UriBuilder.create()
            .path(req.getContextPath())
            .path(DefaultPageConstants.AppPage.LOGIN.path)
            .queryParam("originalUrl", currentUri)
            .toUri();
  }

  private static String currentUri(HttpServletRequest req)
  {
    String uri = req.getRequestURI();
    // The question mark is added only when a query string exists. So /app/page with query x=1
    // becomes /app/page?x=1, and a request without a query stays /app/page.
    if (req.getQueryString() != null)
    {
      uri += "?" + req.getQueryString();
    }
    return uri;
  }
}
