/*
 * Builds the Jersey client used for DeepL calls. It logs to the package logger and uses Jackson
 * for JSON. Two request filters add the JSON Accept header and the DeepL authorization header to
 * every request, and multipart support is registered on the finished client.
 */
package ch.veltavan.ivy.translation.service.deepl.client.impl;

import ch.veltavan.ivy.jersey.client.JerseyClientBuilder;

import java.io.IOException;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;

import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class JerseyClientFactory {

  private static final Logger LOGGER = Logger.getLogger(JerseyClientFactory.class.getPackageName());

  public static Client create(String apiKey) {
    return JerseyClientBuilder.create("DeepL Client")
        .logger(LOGGER)
        .useJacksonJson()
        .component(new AcceptJsonFilter())
        .component(new AuthorizationFilter(apiKey))
        .toClient()
        .register(MultiPartFeature.class);
  }

  private static final class AcceptJsonFilter implements ClientRequestFilter {
    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
      // add appends, so an Accept value set elsewhere on the request stays alongside this one.
      requestContext.getHeaders().add("Accept", "application/json");
    }
  }

  private static final class AuthorizationFilter implements ClientRequestFilter {
    /**
     * Captured once, so a new key needs a new client, which DeepLClientImpl builds when ApiKey
     * changes.
     */
    private final String apiKey;

    public AuthorizationFilter(String apiKey) {
      this.apiKey = apiKey;
    }

    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
      // For key "abc" the header reads "DeepL-Auth-Key abc"; a null key yields "DeepL-Auth-Key
      // null".
      requestContext.getHeaders().add("Authorization", "DeepL-Auth-Key " + apiKey);
    }
  }
}
