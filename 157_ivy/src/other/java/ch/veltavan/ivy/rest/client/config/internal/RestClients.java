/*
 * Holds every REST client entry of one configuration file and keeps a list of RestClientConfig
 * wrappers parallel to the serialized model list. load replaces the model with one deserialized
 * from UTF-8 text and rebuilds the wrappers; write serializes the current model back. New clients
 * go through a NewRestClientBuilder that is given addClient as its callback, which appends to both
 * lists. Removal deletes from both lists and also removes a generated client jar from the project
 * and its classpath. Edits here and in child configs are reported through setChanged.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.java.restricted.classpath.ClasspathService;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClient;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.JaxRsClientPath;
import ch.veltavan.ivy.rest.client.config.restricted.NewRestClientBuilder;
import ch.veltavan.ivy.rest.client.config.restricted.io.RestClientSerializer;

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

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * The model. It handles all rest-clients configs.
 */
class RestClients extends AbstractSavableResourceDataModel implements IRestClients {

  /**
   * Null until initDefaultModel or load runs; addClient dereferences it.
   */
  private ch.veltavan.ivy.rest.client.config.internal.model.RestClients model;
  private List<IRestClientConfig> restClients = new ArrayList<>();

  RestClients(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider) {
    super(storage, (AbstractResourceDataModelProvider) provider);
  }

  @Override
  public IRestClientConfig addNewRestClient() {
    // The default entry has the localhost URI and the JSON mapper feature class; the builder was
    // created with addClient as its callback.
    return buildNewRestClient()
            .uri(RestClientConfig.DEFAULT_URI)
            .feature("ch.veltavan.ivy.rest.client.mapper.JsonFeature")
            .toClient();
  }
  
  @Override
  public NewRestClientBuilder buildNewRestClient() {
    return new NewRestClientBuilder(this::addClient);
  }
  
  private IRestClientConfig addClient(NewRestClientBuilder.ClientInit init) {
    var restClient = RestClientConfig.createNew(this, init);
    // The model entry and its wrapper are appended together so both lists stay parallel.
    model.getRestClients().add(restClient.getModel());
    restClients.add(restClient);
    setChanged(this);
    return restClient;
  }
  
  @Override
  public void removeRestClient(IRestClientConfig restClientToRemove) {
    // Removal goes by RestClientConfig equality, which compares the UUID only, so a distinct
    // wrapper with the same id also matches.
    boolean result = restClients.remove(restClientToRemove);
    if (result) {
      model.getRestClients().remove(((RestClientConfig) restClientToRemove).getModel());
      // The generated jar is handled only after the entry has left both lists; if no jar exists,
      // nothing is deleted.
      removeRestClientJar(restClientToRemove.getId());
      setChanged(this);
    }
  }

  private void removeRestClientJar(UUID clientId) {
    // The jar path is derived from the client id and resolved in the project of this model's
    // resource; after the file is deleted, its classpath entry is removed.
    IPath jarPath = JaxRsClientPath.evalServiceJar(clientId);
    IProject project = getResource().getProject();
    IFile clientJar = project.getFile(jarPath);
    if (clientJar.exists()) {
      EclipseResourceUtil.forceDeleteQuietly(clientJar);
      new ClasspathService(project).removeJar(clientJar);
    }
  }

  @Override
  public List<IRestClientConfig> getRestClients()
  {
    // A read-only view, not a copy, so later adds and removes show through it.
    return Collections.unmodifiableList(restClients);
  }

  @Override
  public Optional<IRestClientConfig> findRestClient(final String name) {
    // Names are not checked for uniqueness when clients are added or renamed here, so with
    // duplicates any matching client may be returned.
    return restClients.stream()
            .filter(restClient -> Objects.equals(restClient.getName(), name))
            .findAny();
  }
  
  @Override
  public Optional<IRestClientConfig> findRestClient(final UUID id) {
    return restClients.stream()
            .filter(restClient -> Objects.equals(restClient.getId(), id))
            .findAny();
  }
  
  @Override
  public RestClientsManager getProvider() {
    return (RestClientsManager)super.getProvider();
  }

  void initDefaultModel() {
    model = new ch.veltavan.ivy.rest.client.config.internal.model.RestClients();
  }
  
  @Override
  protected void doRefresh() throws ResourceDataModelException {
    // Only when no file exists and no model is held does refresh fall back to an empty model;
    // otherwise the base refresh runs, even for a missing file with a model already in memory.
    if (!getStorage().exists() && model == null) {
      initDefaultModel();
      return;
    }
    super.doRefresh();
  }

  public void load(InputStream in) throws IOException, ResourceDataModelException {
    // Wrappers are rebuilt from scratch, so any wrapper handed out before a reload still edits the
    // old model objects.
    String content = IOUtils.toString(in, StandardCharsets.UTF_8);
    model = RestClientSerializer.deserialize(content);
    restClients.clear();
    restClients.addAll(model.getRestClients().stream()
            .map(this::modelToInterface)
            .collect(Collectors.toList()));
  }

  public void write(OutputStream out) throws IOException, ResourceDataModelException {
    // Writes UTF-8 bytes, matching the charset load reads.
    String content = RestClientSerializer.serializer(model);
    out.write(content.getBytes(StandardCharsets.UTF_8));
  }
  
  @Override
  public boolean isEnv() { 
    // A file counts as environment-specific when its parent folder name starts with an underscore:
    // config/_dev/rest-clients.yaml gives true, config/rest-clients.yaml gives false.
    return getStorage().getResource().getParent().getName().startsWith("_");
  }

  private IRestClientConfig modelToInterface(RestClient restClientModel) {
    return new RestClientConfig(this, restClientModel);
  }

}
