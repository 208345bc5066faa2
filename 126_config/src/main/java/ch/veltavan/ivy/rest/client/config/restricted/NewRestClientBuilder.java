/*
 * Collects the initial settings of a new REST client in one mutable ClientInit. When toClient is
 * called, it passes them to a creator function supplied by the caller.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public class NewRestClientBuilder
{
  public static class ClientInit
  {
    /**
     * Features form a set, so adding a name twice keeps one entry; the UUID stays random unless
     * uuid() replaces it.
     */
    public Set<String> features = new HashSet<>();
    public UUID uuid = UUID.randomUUID();
    public String uri;
  }
  
  private final ClientInit client = new ClientInit();
  private final Function<ClientInit, IRestClientConfig> creator;
  
  public NewRestClientBuilder(Function<ClientInit, IRestClientConfig> creator)
  {
    this.creator = creator;
  }

  public NewRestClientBuilder uuid(UUID id)
  {
    client.uuid = id;
    return this;
  }
  
  public NewRestClientBuilder uri(String baseUri)
  {
    client.uri = baseUri;
    return this;
  }
  
  public NewRestClientBuilder feature(String featureName)
  {
    client.features.add(featureName);
    return this;
  }
    
  public IRestClientConfig toClient()
  {
    // Every call passes the same ClientInit instance to the creator.
    return creator.apply(client);
  }
}
