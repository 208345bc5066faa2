/*
 * Gathers a key, a base URI and feature names into one ClientInit, then hands that object to a
 * caller-supplied function that creates the client config.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

/**
 * Builder to create a new REST client
 */
public class NewRestClientBuilder {

  public static class ClientInit {
    public String key;
    public String uri;
    /**
     * A set, so adding the same feature name twice keeps one entry.
     */
    public Set<String> features = new HashSet<>();
  }

  /**
   * One ClientInit is shared by every setter call and passed as is to the creator, so a second
   * toClient call hands the same object to the creator again.
   */
  private final ClientInit client = new ClientInit();
  private final Function<ClientInit, IRestClientConfig> creator;

  public NewRestClientBuilder(Function<ClientInit, IRestClientConfig> creator) {
    this.creator = creator;
  }

  public NewRestClientBuilder key(String key) {
    client.key = key;
    return this;
  }

  public NewRestClientBuilder uri(String baseUri) {
    client.uri = baseUri;
    return this;
  }

  public NewRestClientBuilder feature(String featureName) {
    client.features.add(featureName);
    return this;
  }

  public IRestClientConfig toClient() {
    return creator.apply(client);
  }
}
