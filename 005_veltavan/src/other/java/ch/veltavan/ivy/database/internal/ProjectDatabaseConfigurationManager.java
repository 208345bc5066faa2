/*
 * Manages the database configuration containers of one project on top of the generic project
 * data-model base class. It creates empty containers, reads existing ones from storage, and
 * creates and saves the initial configuration file on initialization. Key listing and lookup go
 * through the containers of this project, optionally together with those the base class reports
 * when required projects are included, with a built-in system database as the final fallback.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class ProjectDatabaseConfigurationManager
        extends AbstractProjectResourceDataModel<IDatabaseConfigurationContainer>
        implements IProjectDatabaseConfigurationManager {

  public ProjectDatabaseConfigurationManager(DatabaseConfigurationManager manager, ProjectModel project) {
    super(manager, project);
  }

  @Override
  protected IDatabaseConfigurationContainer createNewDataModel(IDataModelStorage storage,
          Object... additionalCreationParameter) {
    return new DatabaseConfigurationContainer(storage, (DatabaseConfigurationManager) getProvider());
  }

  @Override
  protected String getResourceFileExtension() {
    return DatabaseConfigurationManager.CONFIG_FILE_EXTENSION;
  }

  @Override
  protected IDatabaseConfigurationContainer readDataModelFor(IDataModelStorage storage) {
    DatabaseConfigurationContainer configurations = new DatabaseConfigurationContainer(storage, (DatabaseConfigurationManager) getProvider());
    // The container is refreshed before it is returned.
    configurations.refresh();
    return configurations;
  }

  @Override
  public void initialize() {
    var configFolder = project().fs().root().folder("config");
    var rdm = createNewDataModelFor(configFolder, DatabaseConfigurationManager.CONFIG_FILE_NAME);
    // Saving right away writes the initial, empty configuration file.
    rdm.save();
  }

  @Override
  public IDatabaseConfigurationContainer getExternalDatabaseConfigurationContainer() {
    var file = project().fs().root().folder("config").file(DatabaseConfigurationManager.CONFIG_FILE_NAME + DatabaseConfigurationManager.CONFIG_FILE_EXTENSION);
    return getDataModelFor(file);
  }

  @Override
  public Stream<IDatabaseConfigurationContainer> getExternalDatabaseConfigurationContainers(boolean includeRequiredProjects) {
    // Chooses between the base class's getAllDataModels and getDataModels.
    if (includeRequiredProjects) {
      return getAllDataModels();
    }
    return getDataModels();
  }

  @Override
  public List<String> getExternalDatabaseConfigurationKeys(boolean includeRequiredProjects) {
    // Keeps first-seen order and drops exact duplicates; for example, keys "a", "b" and "a" become
    // "a", "b", "IvySystemDatabase".
    var result = new LinkedHashSet<String>();
    var containers = getExternalDatabaseConfigurationContainers(includeRequiredProjects);
    for (var container : containers.toList()) {
      for (var configuration : container.getExternalDatabaseConfigurations()) {
        result.add(configuration.getKey());
      }
    }
    // Added last unless a container already defines that key, in which case it keeps its earlier
    // position.
    result.add("IvySystemDatabase");
    return new ArrayList<>(result);
  }

  @Override
  public IDatabaseConfiguration findExternalDatabaseConfiguration(String userFriendlyName, boolean includeRequiredProjects) {
    // The first container in stream order that has the key wins.
    Optional<IDatabaseDefaultConfiguration> config = getExternalDatabaseConfigurationContainers(includeRequiredProjects)
            .map(container -> container.findExternalDatabaseConfiguration(userFriendlyName))
            .filter(Objects::nonNull)
            .findFirst();
    if(config.isPresent()) {
      return config.get();
    }
    // The system database configuration is used only when no container defines the key, and a new
    // instance is created for each lookup.
    if("IvySystemDatabase".equals(userFriendlyName)) {
      return new SystemDatabaseConfiguration();
    }
    return null;
  }
}
