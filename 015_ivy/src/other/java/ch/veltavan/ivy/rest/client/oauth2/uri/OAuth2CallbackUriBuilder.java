package ch.veltavan.ivy.rest.client.oauth2.uri;

import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2Url;
import ch.veltavan.ivy.workflow.ITask;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

/**
 * Builds a URI to the internal oauth2 callback endpoint.
 * <br>
 * The endpoint can be used to call back from an oAuth2 IdP.
 *
 * @see ch.veltavan.ivy.rest.client.oauth2.OAuth2RedirectErrorBuilder
 */
public class OAuth2CallbackUriBuilder {

  public static final String AUTH_ID = "bpmn";
  private boolean includeTaskId;

  private OAuth2CallbackUriBuilder() {}

  public static OAuth2CallbackUriBuilder create() {
    return new OAuth2CallbackUriBuilder();
  }

  public OAuth2CallbackUriBuilder includeTaskId() {
    this.includeTaskId = true;
    return this;
  }

  /**
   * @deprecated since 10.0.3 use {@link #toUrl()} instead
   */
  @Deprecated(forRemoval = true, since = "10.0.3")
  public URI toUri() {
    // Alias only; both methods return the same URI.
    return toUrl();
  }

  public URI toUrl() {
    // The callback is rooted at the engine's external URI, as resolved by EngineUriResolver.
    UriBuilder builder = OAuth2Url.callBackUriBuilder(EngineUriResolver.instance().external());
    if (includeTaskId) {
      // ITask.current() is used without a null check, so includeTaskId must only be set while a
      // task is current.
      var task = ITask.current();
      builder = builder
              .queryParam(ReservedRequestParameter.TASK_ID.getParameter(), task.getId());
    }
    return builder.build();
  }

}
