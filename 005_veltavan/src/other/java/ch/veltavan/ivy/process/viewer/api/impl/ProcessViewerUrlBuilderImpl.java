/*
 * Builds a process-viewer web link under the application's context path, keeping query parameters
 * in a map until toWebLink assembles them. The constructor sets app, project, pid and viewer mode.
 * Single-valued options replace the earlier value, while highlight and select accumulate. The
 * final path is the context path followed by process-viewer, with one query parameter per map
 * entry.
 */
package ch.veltavan.ivy.process.viewer.api.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.process.viewer.api.ProcessViewerUrlBuilder;

import jakarta.ws.rs.core.UriBuilder;

import java.util.HashMap;
import java.util.Map;

public class ProcessViewerUrlBuilderImpl implements ProcessViewerUrlBuilder
{
  /**
   * A HashMap, so the order of parameters in the URL is not fixed.
   */
  private final Map<String, String> queryParams = new HashMap<>();
  private final String contextPath;

  public ProcessViewerUrlBuilderImpl(Project project, String processGuid)
  {
    this.contextPath = project.app().contextPath();
    setQueryParam("app", project.app().name());
    setQueryParam("project", project.name());
    setQueryParam("pid", processGuid);
    // Viewer mode is only the starting value; a later mode() call overwrites it.
    mode(Mode.VIEWER);
  }

  @Override
  public ProcessViewerUrlBuilder readonly(boolean readonly)
  {
    return setQueryParam("readonly", String.valueOf(readonly));
  }

  @Override
  public ProcessViewerUrlBuilder highlight(String elementId)
  {
    return addQueryParam("highlight", elementId);
  }

  @Override
  public ProcessViewerUrlBuilder select(String elementIds)
  {
    return addQueryParam("select", elementIds);
  }

  @Override
  public ProcessViewerUrlBuilder zoom(int zoom)
  {
    return setQueryParam("zoom", String.valueOf(zoom));
  }

  @Override
  public ProcessViewerUrlBuilder mode(Mode mode)
  {
    return setQueryParam("mode", mode.value());
  }

  @Override
  public ProcessViewerUrlBuilder themeMode(ThemeMode themeMode)
  {
    return setQueryParam("theme", themeMode.value());
  }

  @Override
  public WebLink toWebLink()
  {
    var uriBuilder = UriBuilder.fromPath(contextPath).path("process-viewer");
    for (var queryParam : queryParams.entrySet())
    {
      uriBuilder = uriBuilder.queryParam(queryParam.getKey(), queryParam.getValue());
    }
    var uri = uriBuilder.build();
    return IWebLinkFactory.create(uri);
  }

  private ProcessViewerUrlBuilder setQueryParam(String name, String value)
  {
    queryParams.put(name, value);
    return this;
  }

  private ProcessViewerUrlBuilder addQueryParam(String name, String value)
  {
    // A repeated name joins its values with "&" into one map value, so highlight("a") followed by
    // highlight("b") stores "a&b", which is passed to queryParam as a single value.
    queryParams.compute(name, (key, val) -> val == null ? value : (val + "&" + value));
    return this;
  }

}
