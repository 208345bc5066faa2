package ch.veltavan.ivy.security.identity.microsoft.entra.id.client;

import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.CLIENT_ID;
import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.CLIENT_SECRET;
import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.PROXY_PASSWORD;
import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.PROXY_URL;
import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.PROXY_USER;
import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.TENANT_ID;

import ch.veltavan.ivy.microsoft.graph.client.GraphClient;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;

/**
 * Builds Microsoft Graph clients from the configuration of an Entra ID security system: tenant,
 * client id and secret, and the forward proxy.
 */
public class GraphClientFactory {

  private GraphClientFactory() {
  }

  /**
   * @param config the configuration of the security system
   * @return a client that acts as the application itself (client credentials flow)
   */
  public static GraphClient createWithClientCredentials(IdpConfig config) {
    return builder(config).forApplication(config.getProperty(CLIENT_SECRET));
  }

  /**
   * @param config the configuration of the security system
   * @param authorizationCode the code that Entra ID handed to the callback of a login
   * @param redirectUri the callback URL the code was handed to
   * @return a client that acts for the user who logged in (authorization code flow)
   */
  public static GraphClient createWithAuthorizationCode(IdpConfig config, String authorizationCode, String redirectUri) {
    return builder(config).forApplication(config.getProperty(CLIENT_SECRET), authorizationCode, redirectUri);
  }

  private static GraphClient.Builder builder(IdpConfig config) {
    return GraphClient.create(config.getProperty(TENANT_ID), config.getProperty(CLIENT_ID))
            .proxyUrl(config.getProperty(PROXY_URL))
            .proxyUser(config.getProperty(PROXY_USER))
            .proxyPassword(config.getProperty(PROXY_PASSWORD));
  }
}
