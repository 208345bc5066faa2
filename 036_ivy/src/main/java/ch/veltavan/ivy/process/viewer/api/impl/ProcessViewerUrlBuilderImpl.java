/*
 * Collects query parameters for the process-viewer page and turns them into a WebLink under the
 * application's context path. The constructor sets app, pmv, pid and mode=VIEWER. readonly, zoom,
 * mode and themeMode overwrite their parameter, while highlight and select append to theirs.
 * toWebLink can be called at any point and reflects the parameters set so far.
 */
package ch.veltavan.ivy.process.viewer.api.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.process.viewer.api.ProcessViewerUrlBuilder;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

public class ProcessViewerUrlBuilderImpl implements ProcessViewerUrlBuilder
{
  /**
   * One entry per parameter name. It is a HashMap, so the order of parameters in the built URL is
   * unspecified.
   */
  private final Map<String, String> queryParams = new HashMap<>();
  private final String contextPath;

  public ProcessViewerUrlBuilderImpl(IProcessModelVersion pmv, String processGuid)
  {
    this.contextPath = pmv.getApplication().getContextPath();
    setQueryParam("app", pmv.getApplication().getName());
    setQueryParam("pmv", pmv.getVersionName());
    setQueryParam("pid", processGuid);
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
    // The page path "process-viewer" is appended below the application context path.
    UriBuilder uriBuilder = UriBuilder.fromPath(contextPath)
            .path("process-viewer");
    for (var queryParam : queryParams.entrySet())
    {
      uriBuilder = uriBuilder.queryParam(queryParam.getKey(), queryParam.getValue());
    }
    URI uri = uriBuilder.build();

    return IWebLinkFactory.create(uri);
  }

  private ProcessViewerUrlBuilder setQueryParam(String name, String value)
  {
    queryParams.put(name, value);
    return this;
  }

  private ProcessViewerUrlBuilder addQueryParam(String name, String value)
  {
    // A repeated name has its values joined with "&": highlight("a") then highlight("b") stores
    // "a&b" as one value of a single highlight parameter.
    queryParams.compute(name, (key, val) -> {
      if (val == null)
      {
        return value;
      }
      return val + "&" + value;
    });
    return this;
  }

}
