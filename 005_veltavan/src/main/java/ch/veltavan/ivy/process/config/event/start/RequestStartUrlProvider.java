package ch.veltavan.ivy.process.config.event.start;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.security.context.DevWfUiUrlPath;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;

public interface RequestStartUrlProvider
{
  /**
   * Provides the URL that can be used to start a process using the dev workflow UI.
   *
   * @param start the request start for which the URL will be determined
   * @param project the project containing the request start
   * @return URL or {@code null}, if the start is not web startable
   */
  public static URI toProcessStartUri(RequestStart start, Project project)
  {
    // Starts that are not HTTP-requestable get no URL; callers must handle null.
    if (!start.getRequest().isHttpRequestable())
    {
      return null;
    }
    var appName = project.app().name();
    var startRequestPath = start.getRequestPath().getUserFriendlyRequestPath();
    // Shaped as app/project/request path, e.g. "demo/orders/" followed by the user-friendly
    // request path.
    var webStartableId = appName + "/" + project.name() + "/" + startRequestPath;
    // The base path follows the application's security context. App, project and id travel as
    // query parameters to faces/start.xhtml.
    return WebLink.of(UriBuilder.create()
            .path(DevWfUiUrlPath.toPath(project.app().securityContext()))
            .path("faces/start.xhtml")
            .toUri())
                  .queryParam("app", appName)
                  .queryParam("project", project.name())
                  .queryParam("id", webStartableId)
                  .toUri();
  }
}
