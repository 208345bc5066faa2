/*
 * Builds OAuth2 endpoint URIs from a base URI read from a FeatureConfig property, falling back to
 * the given default. Each call reads the property again, so the results follow configuration
 * changes. Unless resolving is turned off, each call also fills the ivy.* templates from the
 * engine's external URI, the base context and the current application. getTokenUri appends "token"
 * to the base. isAuthRequest treats any URI that starts with the resolved base as an auth request.
 */
package ch.veltavan.ivy.rest.client.oauth2.uri;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.ApplicationConstants;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.rest.client.FeatureConfig;
import ch.veltavan.util.uri.UriChecker;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.StringUtils;

/**
 * Retrieves the <code>AUTH.baseUri</code> server property or reverts to the default.
 * If not set explicitly it <b>resolves</b> local engine values of
 * undefined template variables which occur in the base uri:
 * <ol>
 * <li><code>ivy.engine.host</code></li>
 * <li><code>ivy.engine.http.port</code></li>
 * <li><code>ivy.engine.context</code></li>
 * <li><code>ivy.request.application</code></li>
 * <li><code>ivy.app.baseurl</code></li>
 * </ol>
 * If you would like to defer the resolving until e.g. the engine has finished starting up,
 * simply pass <code>false</code> to {@link #setResolveIvyUriTemplates(boolean)}
 */
@PublicAPI
public class OAuth2UriProperty implements OAuth2UriProvider
{
  private static final String DEFAULT_PROPERY_NAME = "AUTH.baseUri";

  private final FeatureConfig config;
  private final String baseUriProperty;
  private final String defaultBaseUri;
  /**
   * When set to false, a base URI that still contains templates makes getUri fail, because
   * UriBuilder.build() with no values throws IllegalArgumentException.
   */
  private boolean resolveIvyUriTemplates = true;

  @PublicAPI
  public OAuth2UriProperty(FeatureConfig config, String defaultBaseUri)
  {
    this(config, DEFAULT_PROPERY_NAME, defaultBaseUri);
  }

  @PublicAPI
  public OAuth2UriProperty(FeatureConfig config, String baseUriPropertyName, String defaultBaseUri)
  {
    this.config = config;
    this.baseUriProperty = baseUriPropertyName;
    this.defaultBaseUri = defaultBaseUri;
  }

  public void setResolveIvyUriTemplates(boolean resolve)
  {
    this.resolveIvyUriTemplates = resolve;
  }

  @Override
  public URI getTokenUri()
  {
    return getUri("token");
  }

  @PublicAPI
  public URI getUri(String baseRelativePath)
  {
    UriBuilder uri = buildUri();
    // A null path yields the base URI alone, which isAuthRequest uses as its prefix.
    if (baseRelativePath != null)
    {
      uri.path(baseRelativePath);
    }
    return uri.build();
  }

  private UriBuilder buildUri()
  {
    UriBuilder uri = UriBuilder.fromUri(getBaseUri());
    if (resolveIvyUriTemplates)
    {
      resolveIvyTemplates(uri);
    }
    return uri;
  }

  private String getBaseUri()
  {
    return this.config.read(baseUriProperty)
            .orElse(defaultBaseUri);
  }

  private void resolveIvyTemplates(UriBuilder uri)
  {
    URI external = EngineUriResolver.instance().external();
    // These values are substituted with '/' encoded, the UriBuilder default.
    uri.resolveTemplate("ivy.engine.host", external.getHost());
    uri.resolveTemplate("ivy.engine.http.port", UriChecker.port(external));
    uri.resolveTemplate("ivy.engine.context", ApplicationConstants.baseContextName());
    uri.resolveTemplate("ivy.request.application", IApplication.current().getName());
    URI appUri = external.resolve("/")
            .resolve(StringUtils.appendIfMissing(ApplicationConstants.baseContextName(), "/"))
            .resolve(IApplication.current().getName());
    // false leaves the '/' characters of the full URL unencoded, so it can fill a template at the
    // start of the base.
    uri.resolveTemplate("ivy.app.baseurl", appUri.toString(), false);
  }

  @Override
  public boolean isAuthRequest(URI uri)
  {
    // A plain prefix match on ASCII strings against the base with templates resolved.
    String basePath = getUri(null).toASCIIString();
    return StringUtils.startsWith(uri.toASCIIString(), basePath);
  }
}
