/*
 * Holds all REST client entries of one rest-clients.yaml file. It keeps the deserialized model and
 * a parallel list of RestClientConfig wrappers. load rebuilds the wrapper list from YAML and write
 * serializes the model back. Adding or removing a client changes both structures and marks the
 * data model changed. New clients come from a NewRestClientBuilder whose callback is addClient.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.java.restricted.classpath.ClasspathService;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClient;
import ch.veltavan.ivy.rest.client.config.io.RestClientSerializer;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.JaxRsClientPath;
import ch.veltavan.ivy.rest.client.config.restricted.NewRestClientBuilder;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

class RestClients extends AbstractSavableResourceDataModel implements IRestClients
{
  /**
   * This stays null until initDefaultModel, doRefresh or load sets it, and every method that
   * touches it needs one of those to have run first.
   */
  private ch.veltavan.ivy.rest.client.config.internal.model.RestClients model;
  private final List<IRestClientConfig> restClients = new ArrayList<>();

  RestClients(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider)
  {
    super(storage, provider);
  }

  @Override
  public IRestClientConfig addNewRestClient()
  {
    // The default client gets the localhost base URI and the JSON feature class registered.
    return buildNewRestClient()
            .uri(RestClientConfig.DEFAULT_URI)
            .feature("ch.veltavan.ivy.rest.client.mapper.JsonFeature")
            .toClient();
  }

  @Override
  public NewRestClientBuilder buildNewRestClient()
  {
    // The builder receives addClient as its callback, and that callback creates and registers the
    // client.
    return new NewRestClientBuilder(this::addClient);
  }

  private IRestClientConfig addClient(NewRestClientBuilder.ClientInit init)
  {
    RestClientConfig restClient = RestClientConfig.createNew(this, init);
    // The model and the wrapper list are extended together so that write and getRestClients see
    // the same clients.
    model.getRestClients().add(restClient.getModel());
    restClients.add(restClient);
    setChanged(this);
    return restClient;
  }

  @Override
  public void removeRestClient(IRestClientConfig restClientToRemove)
  {
    // Matching uses RestClientConfig.equals, which compares uuids, so an unknown client leaves
    // everything unchanged.
    boolean result = restClients.remove(restClientToRemove);
    if (result)
    {
      model.getRestClients().remove(((RestClientConfig) restClientToRemove).getModel());
      // Deletes the client's generated service jar and removes it from the project classpath.
      removeRestClientJar(restClientToRemove.getId());
      setChanged(this);
    }
  }

  private void removeRestClientJar(UUID clientId)
  {
    FilePath jarPath = JaxRsClientPath.evalServiceJar(clientId);
    Project project = project();
    FileResource clientJar = project().fs().root().file(jarPath);
    // Nothing happens when no jar exists for this client id.
    if (clientJar.exists())
    {
      clientJar.delete();
      ClasspathService classpathService = new ClasspathService(project);
      classpathService.removeJar(clientJar);
    }
  }

  @Override
  public List<IRestClientConfig> getRestClients()
  {
    // Returns a read-only view, not a copy, so it reflects later additions and removals.
    return Collections.unmodifiableList(restClients);
  }

  @Override
  public Optional<IRestClientConfig> findRestClient(String name)
  {
    // Names are matched exactly; when names repeat, any one of the matching clients may be
    // returned.
    return restClients.stream()
            .filter(restClient -> Objects.equals(restClient.getName(), name))
            .findAny();
  }

  @Override
  public Optional<IRestClientConfig> findRestClient(UUID id)
  {
    return restClients.stream()
            .filter(restClient -> Objects.equals(restClient.getId(), id))
            .findAny();
  }

  @Override
  public RestClientsManager getProvider()
  {
    return (RestClientsManager) super.getProvider();
  }

  void initDefaultModel()
  {
    model = new ch.veltavan.ivy.rest.client.config.internal.model.RestClients();
  }

  @Override
  protected void doRefresh() throws ResourceDataModelException
  {
    // A missing file with no model yet gives an empty model without reading; if a model is already
    // loaded, the base refresh runs even when the file is gone.
    if(!getStorage().exists() && model==null) {
      // initialize with default data
      initDefaultModel();
      return;
    }
    super.doRefresh();
  }
  
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    // The whole stream is read and decoded as UTF-8 before parsing.
    String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    model = RestClientSerializer.deserialize(content);
    // The wrapper list is rebuilt from scratch to mirror the new model, so wrappers handed out
    // earlier still point at the old model.
    restClients.clear();
    restClients.addAll(model.getRestClients().stream()
            .map(this::modelToInterface)
            .collect(Collectors.toList()));
  }

  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    // Only the model is serialized, so every edit must already be in the model, which each mutator
    // ensures.
    String content = RestClientSerializer.serializer(model);
    out.write(content.getBytes(StandardCharsets.UTF_8));
  }

  private IRestClientConfig modelToInterface(RestClient restClientModel)
  {
    return new RestClientConfig(this, restClientModel);
  }

}
