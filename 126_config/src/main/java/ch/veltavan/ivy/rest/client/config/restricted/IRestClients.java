/*
 * A savable collection of REST client configurations. A client can be created directly or through
 * a NewRestClientBuilder, removed, listed with all the others, or found by name or by id.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface IRestClients extends ISavableResourceDataModel
{
  IRestClientConfig addNewRestClient();

  NewRestClientBuilder buildNewRestClient();

  void removeRestClient(IRestClientConfig webServiceClient);

  List<IRestClientConfig> getRestClients();

  Optional<IRestClientConfig> findRestClient(String name);
  
  Optional<IRestClientConfig> findRestClient(UUID id);
}
