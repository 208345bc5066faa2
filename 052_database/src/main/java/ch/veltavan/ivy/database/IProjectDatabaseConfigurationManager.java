package ch.veltavan.ivy.database;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.List;
import java.util.Set;

/**
 * Retained predefined external database configurations with its access to the project
 */
public interface IProjectDatabaseConfigurationManager extends IProjectResourceDataModel<IDatabaseConfigurationContainer>
{
  /**
   * Gets a list of all external database configuration names. It is possible to include the workflow database.
   *
   * @param includeWfDb flag to include the "workflow database"
   * @return a list of all external database names.
   * The "workflow database" is {@code SYSTEM_DB_NAME}.
   */
  List<String> getExternalDatabaseConfigurationNames(boolean includeWfDb);

  /**
   * The key of a configuration is its user friendly name.
   */
  default List<String> getExternalDatabaseConfigurationKeys(boolean alsoInRequiredProjects)
  {
    return getExternalDatabaseConfigurationNames(alsoInRequiredProjects);
  }

  /**
   * Gets all external database configuration containers which are accessible by this project.
   * 
   * @param includeStatic flag to include the static IDatabaseConfigurationContainer
   * @return a set of IDatabaseConfigurationContainer
   */
  public Set<IDatabaseConfigurationContainer> getExternalDatabaseConfigurationContainers(boolean includeStatic);

  /**
   * Gets an external database configuration by name. It is possible to include the workflow database.
   *
   * @param name name of the external database
   * @param includeWfDb flag to include the "workflow database"
   *
   * @return the external database configuration or null if not found.
   * The "workflow database" is {@code SYSTEM_DB_NAME}.
   */
  IDatabaseConfiguration findExternalDatabaseConfiguration(String name, boolean includeWfDb);

  /**
   * Gets the IProjectDatabaseConfigurationManager for a Project
   *
   * @param project The Project to get the IDatabaseConfigurationContainer
   * @return The IProjectDatabaseConfigurationManager for this project.
   */
  static IProjectDatabaseConfigurationManager of(Project project)
  {
    // This goes through the global singleton manager, so callers never build this model
    // themselves. The concrete instances are the ProjectDatabaseConfigurationManager objects
    // created in DatabaseConfigurationManager.createProjectDataModel, each bound to the Eclipse
    // project of its process model version.
    return IDatabaseConfigurationManager.instance().getProjectDataModelFor(project);
  }
}
