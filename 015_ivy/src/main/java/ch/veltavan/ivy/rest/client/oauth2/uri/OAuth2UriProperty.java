package ch.veltavan.ivy.rest.client.oauth2.uri;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.rest.client.FeatureConfig;
import ch.veltavan.ivy.security.context.BaseUrlPath;
import ch.veltavan.util.uri.UriChecker;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.Strings;

/**
 * Provides an OAuth2 backend resource URI based on an ivy property.
 * <p>
 * The property value of <code>AUTH.baseUri</code> can be configured in your application properties.
 * </p>
 * <p>
 * The property value should be a valid URI like <code>https://example.com/{tenant}/protocol/</code>.
 * It can reference and resolve ivy project variables like <code>{ivy.engine.host}</code> or other variables.
 * </p>
 * <p>
 * You can then access the OAuth2 backend resource by calling
 *
 * <pre>
 * <code>
 *   OAuth2UriProperty auth = new OAuth2UriProperty(feature, "default");
 *   auth.setResolveIvyUriTemplates(true);
 *   URI configureScope = auth.getUri("configure-scope");
 * </code>
 * </pre>
 * </p>
 * <p>
 * When the property is missing, it can also <b>always</b> resolve to the supplied default value.
 * </p>
 *
 */
@PublicAPI
public class OAuth2UriProperty implements OAuth2UriProvider {

  private static final String DEFAULT_PROPERY_NAME = "AUTH.baseUri";
  private final FeatureConfig config;

  private final String baseUriProperty;
  private final String defaultBaseUri;
  /**
   * Defaults to true, so templates are resolved unless a caller turns this off.
   */
  private boolean resolveIvyUriTemplates = true;

  /**
   * Creates an auth endpoint based on the property <code>AUTH.baseUri</code> in
   * <code>Config.ivy.yaml</code>.
   *
   * If no <code>AUTH.baseUri</code> is specified then the <code>defaultBaseUri</code> will be used.
   *
   * The property and the <code>defaultBaseUri</code> may contain ivy variable templates like
   * <code>{ivy.var.keycloak.url}</code>.
   *
   * Example:
   * <pre>
   * <code>
   * AUTH:
   *   baseUri: {ivy.var.myKeycloak}/auth/realms/{tenant}/protocol
   * </code>
   * </pre>
   *
   * @param config property provider
   * @param defaultBaseUri the default auth endpoint if no property was found
   */
  @PublicAPI
  public OAuth2UriProperty(FeatureConfig config, String defaultBaseUri) {
    this(config, DEFAULT_PROPERY_NAME, defaultBaseUri);
  }

  /**
   * Creates an auth endpoint based on the specified property <code>propertyName</code> in
   * <code>Config.ivy.yaml</code>.
   *
   * If no property was specified with name <code>propertyName</code>, then the
   * <code>defaultBaseUri</code> will be used.
   *
   * The property and the <code>defaultBaseUri</code> may contain ivy variable templates like
   * <code>{ivy.var.keycloak.url}</code>.
   *
   * @param config property provider
   * @param baseUriPropertyName the name of the property that specifies the auth endpoint
   * @param defaultBaseUri the default auth endpoint if no property was found
   */
  @PublicAPI
  public OAuth2UriProperty(FeatureConfig config, String baseUriPropertyName, String defaultBaseUri) {
    this.config = config;
    this.baseUriProperty = baseUriPropertyName;
    this.defaultBaseUri = defaultBaseUri;
  }

  /**
   * Configure if <code>{ivy.x}</code> template variables should be resolved at runtime.
   *
   * @param resolve by default true and templates are resolved
   */
  public void setResolveIvyUriTemplates(boolean resolve) {
    this.resolveIvyUriTemplates = resolve;
  }

  @Override
  public URI getTokenUri() {
    return getUri("token");
  }

  /**
   * Returns an URI in the base URI namespace that might produce invalid results if nullable base URIs are
   * used.
   *
   * @param baseRelativePath a base relative path.
   * @return the base URI extended with the relative path.
   */
  @PublicAPI
  public URI getUri(String baseRelativePath) {
    // A fresh builder is made on every call, so appended paths never pile up between calls.
    var uri = buildUri();
    // A null path returns the bare base URI; isAuthRequest relies on this.
    if (baseRelativePath != null) {
      uri.path(baseRelativePath);
    }
    return uri.build();
  }

  private UriBuilder buildUri() {
    var uri = UriBuilder.fromUri(getBaseUri());
    if (resolveIvyUriTemplates) {
      resolveIvyTemplates(uri);
    }
    return uri;
  }

  private String getBaseUri() {
    // The configured property wins; defaultBaseUri is used only when the property is absent.
    return config.read(baseUriProperty)
            .orElse(defaultBaseUri);
  }

  private void resolveIvyTemplates(UriBuilder uri) {
    var external = EngineUriResolver.instance().external();
    // Only these named templates are filled. Any other template left open, such as {tenant}, makes
    // UriBuilder.build() throw IllegalArgumentException.
    uri.resolveTemplate("ivy.engine.host", external.getHost());
    uri.resolveTemplate("ivy.engine.http.port", UriChecker.port(external));
    uri.resolveTemplate("ivy.engine.context", BaseUrlPath.BASE_CONTEXT_NAME);
    uri.resolveTemplate("ivy.request.application", IApplication.current().getName());

    var interpolatedUri = external.resolve("/").resolve(IApplication.current().getContextPath());
    // Passing false keeps the slashes unencoded, since this value fills a whole path prefix rather
    // than a single segment.
    uri.resolveTemplate("ivy.app.baseurl", interpolatedUri.toString(), false);
  }

  @Override
  public boolean isAuthRequest(URI uri) {
    // Case-sensitive prefix match against the resolved base URI, so any URI below the base counts
    // as an auth request.
    String basePath = getUri(null).toASCIIString();
    return Strings.CS.startsWith(uri.toASCIIString(), basePath);
  }

}
