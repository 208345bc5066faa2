/*
 * Builds the JAX-RS client used for Keycloak calls in this package. The client is a named Jersey
 * client with package-level logging and Jackson JSON mapping. It also carries a filter that asks
 * for JSON responses, and proxy settings taken from the Keycloak configuration.
 */
package ch.veltavan.ivy.security.identity.keycloak;

import ch.veltavan.ivy.jersey.client.JerseyClientBuilder;
import ch.veltavan.ivy.security.identity.keycloak.config.KeycloakConfig;

import java.io.IOException;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.MediaType;

public class KeycloakClient
{
  private static final Logger LOGGER = Logger.getLogger(KeycloakClient.class.getPackageName());

  /**
   * Each call builds a new client. The caller has to close it when done, as the authenticator does
   * in its finally blocks.
   */
  public static Client create(KeycloakConfig config)
  {
    return JerseyClientBuilder.create("Keycloak Client")
            .logger(LOGGER)
            .useJacksonJson()
            .component(new AcceptJsonFilter())
            .proxy(new JerseyClientBuilder.Proxy(config.proxyUrl(), config.proxyUserName(), config.proxyPassword()))
            .toClient();
  }

  /**
   * Registered as a client component, so it runs on every request sent through the client and adds
   * application/json to the Accept header list.
   */
  private static final class AcceptJsonFilter implements ClientRequestFilter {
    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
      requestContext.getHeaders().add("Accept", MediaType.APPLICATION_JSON);
    }
  }

}
