/*
 * Per-project view of database configurations, obtained through of, which asks the global manager
 * for the project's data model. The boolean parameters choose whether configurations from required
 * projects are also included in key lists, container streams and lookups by key.
 */
package ch.veltavan.ivy.database;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.List;
import java.util.stream.Stream;

public interface IProjectDatabaseConfigurationManager extends IProjectResourceDataModel<IDatabaseConfigurationContainer>
{
  IDatabaseConfigurationContainer getExternalDatabaseConfigurationContainer();

  List<String> getExternalDatabaseConfigurationKeys(boolean alsoInRequiredProjects);

  Stream<IDatabaseConfigurationContainer> getExternalDatabaseConfigurationContainers(boolean includeRequiredProjects);

  IDatabaseConfiguration findExternalDatabaseConfiguration(String configKey, boolean includeRequiredProjects);

  static IProjectDatabaseConfigurationManager of(ProjectModel project)
  {
    return IDatabaseConfigurationManager.instance().<IProjectDatabaseConfigurationManager>getProjectDataModelFor(project);
  }
}
