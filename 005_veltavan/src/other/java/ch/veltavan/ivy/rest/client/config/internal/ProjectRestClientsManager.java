/*
 * Manages the REST client configuration data models of a project, stored as YAML resources. It
 * resolves the main config/rest-clients.yaml model, looks clients up by key across all of the
 * project's models, and supplies the creation and reading hooks of the base class. New models are
 * given defaults, while existing ones are loaded through refresh.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.rest.client.config.internal.openapi.RestConnectorLoader;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;

import java.util.Optional;

class ProjectRestClientsManager extends AbstractProjectResourceDataModel<IRestClients>
        implements IProjectRestClientsManager {

  ProjectRestClientsManager(IResourceDataModelProvider<? extends IProjectResourceDataModel<IRestClients>, IRestClients> provider, ProjectModel project) {
    super(provider, project);
  }

  @Override
  public IRestClients getRestClients() {
    // Always resolves the fixed path config/rest-clients.yaml under the project root.
    var file = project().fs().root().folder("config").file("rest-clients.yaml");
    return getDataModelFor(file);
  }

  @Override
  public Optional<IRestClientConfig> findRestClient(String key) {
    if (key == null) {
      return Optional.empty();
    }
    // Returns the first match in the order getAllDataModels yields, so a key defined in several
    // models resolves to one of them.
    return getAllDataModels()
            .flatMap(clientRdm -> clientRdm.findRestClient(key).stream())
            .findFirst();
  }

  @Override
  public Optional<RestServiceSpec> findRestConnections(String key) {
    if (key == null) {
      return Optional.empty();
    }
    // Stops at the first model that contains the key and returns whatever the loader gives. If the
    // loader returns empty, the remaining models are not searched.
    for (IRestClients clientRdm : getAllDataModels().toList()) {
      var client = clientRdm.findRestClient(key);
      if (client.isPresent()) {
        return RestConnectorLoader.load(clientRdm.getStorage().project(),client.get().getKey(),client.get().getOpenApi().getNamespace());
      }
    }
    return Optional.empty();
  }

  @Override
  public void initialize() {
    var configFolder = project().fs().root().folder("config");
    // Creates a default model named rest-clients in the config folder and saves it at once.
    var rdm = createNewDataModelFor(configFolder, "rest-clients");
    rdm.save();
  }

  @Override
  public RestClientsManager getProvider() {
    // The cast throws ClassCastException if the provider is not a RestClientsManager.
    return (RestClientsManager) super.getProvider();
  }

  @Override
  protected IRestClients createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameters) {
    RestClients restClients = new RestClients(storage, getProvider());
    // Only newly created models are filled with defaults; read models are loaded with refresh
    // instead.
    restClients.initDefaultModel();
    return restClients;
  }

  @Override
  protected String getResourceFileExtension() {
    return ".yaml";
  }

  @Override
  protected IRestClients readDataModelFor(IDataModelStorage storage) {
    RestClients config = new RestClients(storage, getProvider());
    config.refresh();
    return config;
  }

}
