/*
 * Holds a lazily opened connection to the Keycloak admin REST API of one realm. The first call to
 * headers() or target() builds the client, fetches a token with the client-credentials grant and
 * stores it as a bearer Authorization header. Later calls reuse the same URL, client and headers,
 * so the token is requested once per context rather than per request.
 */
package ch.veltavan.ivy.security.identity.keycloak;

import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.identity.keycloak.config.KeycloakConfig;
import ch.veltavan.util.concurrent.Lazy;

import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

public class KeycloakContext
{
  private final Lazy<Connection> connection;

  /**
   * Bundles the realm's admin base URL, the client and the header map that callers pass to
   * request().headers(...).
   */
  public record Connection(String url, Client client, MultivaluedMap<String, Object> headers)
  {
    private WebTarget target()
    {
      return client.target(url);
    }
  }

  public KeycloakContext(IdpConfig cfg)
  {
    this.connection = Lazy.of(() -> init(cfg));
  }

  public MultivaluedMap<String, Object> headers()
  {
    return connection.get().headers();
  }

  public WebTarget target()
  {
    return connection.get().target();
  }

  private Connection init(IdpConfig cfg)
  {
    var config = new KeycloakConfig(cfg);
    var url = config.backendUrl() + "/admin/realms/" + config.realm();
    var client = KeycloakClient.create(config);
    var token = new KeycloakTokenReceiver(config).token(client);
    var headers = new MultivaluedHashMap<String, Object>();
    headers.put(HttpHeaders.AUTHORIZATION, List.of("Bearer " + token));
    return new Connection(url, client, headers);
  }

}
