package ch.veltavan.ivy.microsoft.graph.client;

import ch.veltavan.ivy.jersey.client.JerseyClientBuilder;

import java.util.logging.Logger;

/**
 * Creates the builders of the Jersey clients that talk to the Graph API and its token endpoint.
 */
class JerseyClientFactory {

  private static final Logger LOGGER = Logger.getLogger(JerseyClientFactory.class.getPackageName());

  /**
   * The token receiver reads the replies as JsonNode, so the Jackson provider is registered.
   */
  static JerseyClientBuilder create() {
    return JerseyClientBuilder.create("Graph Client")
        .logger(LOGGER)
        .useJacksonJson();
  }
}
