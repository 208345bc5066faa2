/*
 * Pairs a JAX-RS client with its base target, and close releases the client.
 */
package ch.veltavan.ivy.searchengine.client;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;

public record JerseyRestClient(Client client, WebTarget webTarget)
{
  public void close()
  {
    this.client.close();
  }
}
