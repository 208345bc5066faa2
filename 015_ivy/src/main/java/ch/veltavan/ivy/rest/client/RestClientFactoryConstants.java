/*
 * Holds shared REST client defaults: a 30-second timeout in milliseconds, buffered Jersey entity
 * processing and the client id property key.
 */
package ch.veltavan.ivy.rest.client;

import org.glassfish.jersey.client.RequestEntityProcessing;

public interface RestClientFactoryConstants
{
  int DEFAULT_TIMEOUT_MS = 30000;

  RequestEntityProcessing DEFAULT_PROCESSING = RequestEntityProcessing.BUFFERED;

  String PROPERTY_CLIENT_ID = "clientId";

}
