/*
 * Exposes the Keycloak settings of an IdpConfig through getters that each read one named property,
 * mirroring the KeycloakIdpSchema fields and using dotted keys for the Proxy section. backendUrl
 * falls back to url when its property is null or blank.
 */
package ch.veltavan.ivy.security.identity.keycloak.config;

import ch.veltavan.ivy.security.identity.core.config.IdpConfig;

/**
 * All keycloak specific configurations.
 */
public class KeycloakConfig {

  private final IdpConfig config;

  public KeycloakConfig(IdpConfig configuration) {
    config = configuration;
  }

  public String clientId() {
    return config.getProperty("ClientId");
  }

  public String clientSecret() {
    return config.getProperty("ClientSecret");
  }

  public String url() {
    return config.getProperty("Url");
  }

  public String backendUrl() {
    var url = config.getProperty("BackendUrl");
    if (url == null || url.isBlank()) {
      return url();
    }
    return url;
  }

  public String realm() {
    return config.getProperty("Realm");
  }

  public String realmUrl() {
    return url() + "/realms/" + realm();
  }

  public String backendRealmUrl() {
    return backendUrl() + "/realms/" + realm();
  }

  public String proxyUrl() {
    return config.getProperty("Proxy.Url");
  }

  public String proxyUserName() {
    return config.getProperty("Proxy.UserName");
  }

  public String proxyPassword() {
    return config.getProperty("Proxy.Password");
  }
}
