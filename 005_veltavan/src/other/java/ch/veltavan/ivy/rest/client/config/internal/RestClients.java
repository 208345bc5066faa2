/*
 * Keeps a project's rest client configuration as a data model that is loaded from storage and
 * written back to it. It holds the serialized model object alongside a parallel list of
 * RestClientConfig wrappers. load deserializes the stored text and rebuilds the wrappers, and
 * write serializes the model back. Adding or removing a client updates both lists and calls
 * setChanged, and removal also deletes the client's generated source folder. The model field must
 * be set, by load or initDefaultModel, before any other method touches it.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClient;
import ch.veltavan.ivy.rest.client.config.internal.openapi.RestClientSourceFolder;
import ch.veltavan.ivy.rest.client.config.io.RestClientSerializer;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.NewRestClientBuilder;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

class RestClients extends AbstractSavableResourceDataModel implements IRestClients
{
  /**
   * Serialized form of the configuration; each entry in its list belongs to one wrapper in
   * restClients, so both lists must always be changed together.
   */
  private ch.veltavan.ivy.rest.client.config.internal.model.RestClients model;
  private final List<IRestClientConfig> restClients = new ArrayList<>();

  RestClients(IDataModelStorage storage, AbstractResourceDataModelProvider<?,?> provider)
  {
    super(storage, provider);
  }

  @Override
  public IRestClientConfig addNewRestClient(String key)
  {
    // Presets a localhost URI and the JSON mapper feature, so a client created from only a key
    // still has a URI and a feature.
    return buildNewRestClient()
            .uri("http://localhost/")
            .key(key)
            .feature("ch.veltavan.ivy.rest.client.mapper.JsonFeature")
            .toClient();
  }

  @Override
  public NewRestClientBuilder buildNewRestClient()
  {
    // addClient is handed to the builder as its callback, which is how a finished client gets
    // registered in both lists here.
    return new NewRestClientBuilder(this::addClient);
  }

  private IRestClientConfig addClient(NewRestClientBuilder.ClientInit init)
  {
    var restClient = RestClientConfig.createNew(this, init);
    model.getRestClients().add(restClient.getModel());
    restClients.add(restClient);
    setChanged(this);
    return restClient;
  }

  @Override
  public void removeRestClient(IRestClientConfig restClientToRemove)
  {
    // Only a client found in the wrapper list is removed from the model and has its folder
    // deleted; an unknown client leaves everything unchanged and marks nothing as changed.
    var result = restClients.remove(restClientToRemove);
    if (result)
    {
      // The cast relies on every wrapper here being a RestClientConfig, which holds because
      // addClient and modelToInterface create only those.
      model.getRestClients().remove(((RestClientConfig)restClientToRemove).getModel());
      removeSourceFolder(restClientToRemove.getKey());
      setChanged(this);
    }
  }

  private void removeSourceFolder(String key)
  {
    FolderResource sourceFolder = RestClientSourceFolder.sourceFolder(this.project(), key);
    if (sourceFolder.exists())
    {
      sourceFolder.delete();
    }
  }


  @Override
  public List<IRestClientConfig> getRestClients()
  {
    // Read-only view; changes must go through the add and remove methods so the model list stays
    // in step with the wrappers.
    return Collections.unmodifiableList(restClients);
  }

  @Override
   public List<RestClient> restClients()
   {
     return model.getRestClients();
   }

  @Override
  public void restClients(List<RestClient> clients)
  {
    // Adopts the given list itself as the model list, then discards all wrappers and builds one
    // new wrapper per entry.
    model.setRestClients(clients);
    restClients.clear();
    restClients.addAll(clients.stream().map(this::modelToInterface).toList());
    setChanged(clients);
  }

  @Override
  public Optional<IRestClientConfig> findRestClient(String key)
  {
    // Keys are compared with Objects.equals, so a null key matches a client whose key is null; if
    // two clients share a key, either one may be returned.
    return restClients.stream().filter(restClient -> Objects.equals(restClient.getKey(), key)).findAny();
  }

  @Override
  public RestClientsManager getProvider() {
    return (RestClientsManager) super.getProvider();
  }

  /**
   * Sets an empty model; doRefresh calls this when there is no stored file to load.
   */
  void initDefaultModel()
  {
    model = new ch.veltavan.ivy.rest.client.config.internal.model.RestClients();
  }

  @Override
  protected void doRefresh() throws ResourceDataModelException
  {
    // without a stored file there is nothing to load, start with an empty model
    if (!getStorage().exists() && this.model == null)
    {
      initDefaultModel();
    }
    else
    {
      // Runs when a stored file exists or a model is already set.
      super.doRefresh();
    }
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    // Reads the whole stream and decodes it as UTF-8, the same charset that write encodes with.
    String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    model = RestClientSerializer.deserialize(content);
    // Rebuilds the wrappers from the freshly loaded model so both lists match; this also calls
    // setChanged.
    restClients(model.getRestClients());
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    String content = RestClientSerializer.serializer(model);
    out.write(content.getBytes(StandardCharsets.UTF_8));
  }

  private IRestClientConfig modelToInterface(RestClient restClientModel)
  {
    return new RestClientConfig(this, restClientModel);
  }
}
