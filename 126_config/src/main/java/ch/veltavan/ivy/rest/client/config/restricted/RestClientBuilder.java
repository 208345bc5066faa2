/*
 * Sets up a named REST client in a project. The constructor already adds the client to the
 * project's collection and names it, and each setter writes straight into that client.
 * toRestClient saves the whole collection and returns the client.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

public class RestClientBuilder
{
  private final IRestClients restClients;
  private final IRestClientConfig restClient;
  
  public RestClientBuilder(IProjectRestClientsManager restManager, String name)
  {
    this.restClients = restManager.getRestClients();
    this.restClient = restClients.addNewRestClient();
    restClient.setName(name);
  }

  /**
   * Until this is called, the added client and its settings remain unsaved; the save may throw
   * ResourceDataModelException.
   */
  public IRestClientConfig toRestClient() throws ResourceDataModelException
  {
    restClients.save();
    return restClient;
  }

  public RestClientBuilder uri(String uri)
  {
    restClient.setUri(uri);
    return this;
  }

  public RestClientBuilder description(String description)
  {
    restClient.setDescription(description);
    return this;
  }

  public RestClientBuilder passwordProperty(String name, String password)
  {
    restClient.addPasswordProperty(name, password);
    return this;
  }

  public RestClientBuilder property(String name, String value)
  {
    restClient.addProperty(name, value);
    return this;
  }
  
  public RestClientBuilder feature(String featureClass)
  {
    restClient.addFeature(featureClass);
    return this;
  }
}
