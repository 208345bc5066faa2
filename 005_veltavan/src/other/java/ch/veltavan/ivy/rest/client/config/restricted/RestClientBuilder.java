/*
 * Creates or reuses a named REST client in a project's model, sets its fields through chained
 * calls, and saves the model on toRestClient. Each setter writes straight into the client config,
 * so changes are in the model before any save.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

/**
 * Builder which allows to add {@link IRestClient}s
 */
public class RestClientBuilder {

  private final IRestClients restClients;
  private final IRestClientConfig restClient;

  public RestClientBuilder(IProjectRestClientsManager restManager, String name) {
    this.restClients = restManager.getRestClients();
    // Per its contract, addNewRestClient returns an existing client of that name, so this builder
    // may edit a client already present.
    this.restClient = restClients.addNewRestClient(name);
    this.restClient.setName(name);
  }

  public IRestClientConfig toRestClient() throws ResourceDataModelException {
    // Saves the whole IRestClients model, not only this client, and can throw
    // ResourceDataModelException.
    restClients.save();
    return restClient;
  }

  public RestClientBuilder uri(String uri) {
    restClient.setUri(uri);
    return this;
  }
  
  public RestClientBuilder description(String description) {
    restClient.setDescription(description);
    return this;
  }
  
  public RestClientBuilder passwordProperty(String name, String password) {
    restClient.addPasswordProperty(name, password);
    return this;
  }
  
  public RestClientBuilder property(String name, String value) {
    restClient.addProperty(name, value);
    return this;
  }
  

  public RestClientBuilder feature(String featureClass) {
    restClient.addFeature(featureClass);
    return this;
  }
}
