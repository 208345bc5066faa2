package ch.veltavan.ivy.rest.client.oauth2.uri;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.workflow.ITask;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

/**
 * Values are read at build time: the external engine URI, the current application for toUri, and
 * the current task when includeTaskId is set.
 */
public class OAuth2CallbackUriBuilder
{
  /**
   * @deprecated Please use {@link #toUrl()}
   */
  @Deprecated(forRemoval = true, since = "10.0.3")
  public static final String SERVLET_PATH = "auth/callback";
  public static final String AUTH_ID = "bpmn";
  private boolean includeTaskId;

  private OAuth2CallbackUriBuilder()
  {
  }

  public static OAuth2CallbackUriBuilder create()
  {
    return new OAuth2CallbackUriBuilder();
  }

  public OAuth2CallbackUriBuilder includeTaskId()
  {
    includeTaskId = true;
    return this;
  }

  /**
   * Provides the {@code <engine-url>/<app-name>/auth/callback} URI built from the
   * {@link #SERVLET_PATH}.
   *
   * @return oauth2 service call back URI similar to {@code <engine-url>/<app-name>/auth/callback}
   * @deprecated Please use {@link #toUrl()} instead.
   */
  @Deprecated(since = "10.0.3", forRemoval = true)
  public URI toUri()
  {
    var application =  IApplication.current();
    UriBuilder builder = UriBuilder.fromUri(EngineUriResolver.instance().external())
            .path(application.getName())
            .path(SERVLET_PATH);
    if (includeTaskId)
    {
      // A current task is required once includeTaskId was called.
      ITask task = ITask.current();
      builder = builder.queryParam(ReservedRequestParameter.TASK_ID.getParameter(), task.getId());
    }
    return builder.build();
  }

  /**
   * @return oauth2 service call back URI similar to {@code <engine-url>/oauth2/callback}
   */
  public URI toUrl()
  {
    // Unlike toUri, this path is engine-wide and holds no application name.
    UriBuilder builder = UriBuilder.fromUri(EngineUriResolver.instance().external())
            .path("oauth2")
            .path("callback");
    if (includeTaskId)
    {
      ITask task = ITask.current();
      builder = builder.queryParam(ReservedRequestParameter.TASK_ID.getParameter(), task.getId());
    }
    return builder.build();
  }
}
