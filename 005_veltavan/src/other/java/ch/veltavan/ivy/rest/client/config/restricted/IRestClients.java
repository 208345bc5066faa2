package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClient;

import java.util.List;
import java.util.Optional;

/**
 * The savable model of one project's REST clients. Changes here stay in memory until save is
 * called.
 */
public interface IRestClients extends ISavableResourceDataModel //
{

  /**
   * creates a new {@link RestClient}, if a client with the <code>name</code> does not exist already. If a client
   * already exists with this name then that client is used the Builder. <p>
   *
   * Please make sure to {@link IRestClientsManager#flush(IProjectDataModel)} to reflect the changes.
   *
   * @param name of the REST client
   * @return a new or already exiting client
   */
  IRestClientConfig addNewRestClient(String name);

  /**
   * Creates a RestClientBuilder that allows to add {@link IRestClient}s
   *
   * @return the {@link RestClientBuilder}
   */
  NewRestClientBuilder buildNewRestClient();

  /**
   * Removes the client from this model only. The change is persisted by a later save.
   */
  void removeRestClient(IRestClientConfig restClient);

  /**
   * Returns the configured clients as IRestClientConfig. restClients() gives the underlying
   * RestClient model instead.
   */
  List<IRestClientConfig> getRestClients();

  /**
   * @return the {@link RestClient} model
   */
  List<RestClient> restClients();

  /**
   * @param restClients - the new model, needs manual {@link IProjectResourceDataModel#save()}
   */
  void restClients(List<RestClient> restClients);

  /**
   * a utility method to find the {@link RestClient} model
   *
   * @param name
   * @return the {@link RestClient} by it's configured name
   */
  Optional<IRestClientConfig> findRestClient(String name);

}
