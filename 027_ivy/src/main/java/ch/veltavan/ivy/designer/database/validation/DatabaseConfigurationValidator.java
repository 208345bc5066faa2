/*
 * Reports duplicate external database configuration names across the workspace's Ivy projects when
 * a project is validated. validate first collects, for each other Ivy project, its external
 * database configuration containers. It then reads the current project's configurations and
 * compares each one with every other project's configurations by user-friendly name, ignoring
 * case. Each name match becomes an error or a warning, chosen by how the two projects are related
 * and whether their connection settings are equal. Along the way, each project's library resource
 * and each foreign container resource are registered as dependencies on the result.
 */
package ch.veltavan.ivy.designer.database.validation;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class DatabaseConfigurationValidator extends AbstractIvyValidator {
  private static final Logger LOGGER = Logger.getClassLogger(DatabaseConfigurationValidator.class);

  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor)
      throws Exception {

    // Ten units in total: one is handed to collecting other projects' configurations, then the
    // remainder is reset to one unit per local configuration.
    var subMonitor = MonitorUtil.begin(monitor, "Validate Database Configuration", 10);
    try {
      IIvyProject ivyProject = IIvyProject.of(event.getProject());
      var otherDbContainers = getOtherDatabaseConfigurations(ivyProject, MonitorUtil.newSub(subMonitor, 1));
      var manager = IProjectDatabaseConfigurationManager.of(ivyProject.project());
      Set<IDatabaseDefaultConfiguration> dbConfigs = configs(manager);
      subMonitor.setWorkRemaining(dbConfigs.size());
      for (var dbConfig : dbConfigs) {
        validateDatabaseConfiguration(dbConfig, result, ivyProject, otherDbContainers);
        subMonitor.worked(1);
      }
    } finally {
      // Completes the caller's monitor, not just the sub-monitor, even when a step throws.
      monitor.done();
    }
  }

  /**
   * Only the first container found in the current project is used; with no container the result is
   * empty, so validate loops zero times and reports nothing.
   */
  private Set<IDatabaseDefaultConfiguration> configs(IProjectDatabaseConfigurationManager manager) {
    Set<IDatabaseConfigurationContainer> models = manager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
    if (models.isEmpty()) {
      return Set.of();
    }
    return models.iterator().next().getExternalDatabaseConfigurations();
  }

  /**
   * Compares one local configuration with every configuration of every other project, so a local
   * 'CustomerDb' matches 'customerdb' elsewhere. Library and container dependencies are added for
   * every project visited, whether or not a name matches.
   */
  private void validateDatabaseConfiguration(IDatabaseDefaultConfiguration dbConfig,
          IvyValidationResult result, IIvyProject ivyProject,
          Map<IIvyProject, Set<IDatabaseConfigurationContainer>> otherDatabaseContainers) {
    addLibraryDependency(ivyProject, result);
    for (Map.Entry<IIvyProject, Set<IDatabaseConfigurationContainer>> otherDatabaseContainerEntry : otherDatabaseContainers.entrySet()) {
      addLibraryDependency(otherDatabaseContainerEntry.getKey(), result);
      for (var configurationContainer : otherDatabaseContainerEntry.getValue()) {
        result.addBidirectionalDependency(configurationContainer.getResource());
        for (var otherDbConfig : configurationContainer.getExternalDatabaseConfigurations()) {
          // Strings.CI.equals is null-safe, so two null names count as equal.
          if (Strings.CI.equals(otherDbConfig.getUserFriendlyName(), dbConfig.getUserFriendlyName())) {
            IIvyProject otherProject = otherDatabaseContainerEntry.getKey();
            createMarker(ivyProject, dbConfig, otherProject, otherDbConfig, result);
          }
        }
      }
    }
  }

  private void addLibraryDependency(IIvyProject ivyProject, IvyValidationResult result) {
    try {
      ILibraryConfiguration library = ILibraryConfiguration.of(ivyProject.project());
      if (library != null) {
        result.addDependency(library.getResource());
      }
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Could not add dependency to project library.", ex);
    }
  }

  /**
   * The order of the checks decides severity: a match in a required project is an error and a
   * match in a dependent project is a warning. For unrelated projects, equal connection settings
   * give a warning and different ones give an error. A project that is both required and dependent
   * is reported as required.
   */
  private void createMarker(IIvyProject ivyProject, IDatabaseDefaultConfiguration dbConfig,
          IIvyProject otherProject, IDatabaseDefaultConfiguration otherDbConfig, IvyValidationResult result) {
    if (ivyProject.getAllRequiredProjects().contains(otherProject)) {
      result.addValidationError(
              "Database configuration ''{0}'' is already configured in required project ''{1}''. A configuration with the same name is only allowed once in a project hirarchy.",
              dbConfig.getUserFriendlyName(), otherProject.getName());
    } else if (ivyProject.getAllDependentProjects().contains(otherProject)) {
      result.addValidationWarning(
              "Database configuration ''{0}'' is once again configured in project ''{1}''. A configuration with the same name is only allowed once in a project hierarchy.",
              dbConfig.getUserFriendlyName(), otherProject.getName());
    } else if (hasSameConfiguration(dbConfig, otherDbConfig)) {
      result.addValidationWarning(
              "Database configuration ''{0}'' is already configured in project ''{1}''.",
              dbConfig.getUserFriendlyName(), otherProject.getName());
    } else {
      result.addValidationError(
              "Database configuration ''{0}'' is configured differently in project ''{1}''. It is not defined which configuration is used at runtime.",
              dbConfig.getUserFriendlyName(), otherProject.getName());
    }
  }

  /**
   * Equality is whatever the equals of the connection configuration objects defines.
   */
  private boolean hasSameConfiguration(IDatabaseDefaultConfiguration dbConfig, IDatabaseDefaultConfiguration otherDbConfig) {
    var config = dbConfig.getDatabaseConnectionConfiguration();
    var otherConfig = otherDbConfig.getDatabaseConnectionConfiguration();
    return config.equals(otherConfig);
  }

  /**
   * Builds a map from each Ivy project other than the given one to its external configuration
   * containers, using one monitor unit per project, the skipped one included. If reading fails,
   * the error is logged and the projects gathered up to that point are returned, so validation
   * continues with a partial view.
   */
  private Map<IIvyProject, Set<IDatabaseConfigurationContainer>> getOtherDatabaseConfigurations(
          IIvyProject exceludeIvyProject, SubMonitor subMonitor) {

    subMonitor.setTaskName("Get all database configurations");
    HashMap<IIvyProject, Set<IDatabaseConfigurationContainer>> allOtherExternalDatabases = new HashMap<>();
    try {
      List<IIvyProject> ivyProjects = IIvyProjectManager.instance().getIvyProjects();
      subMonitor.setWorkRemaining(ivyProjects.size());

      for (IIvyProject ivyProject : ivyProjects) {
        if (!ivyProject.equals(exceludeIvyProject)) {
          var manager = IProjectDatabaseConfigurationManager.of(ivyProject.project());
          Set<IDatabaseConfigurationContainer> externalDatabaseConfigurationContainers =
              manager.getExternalDatabaseConfigurationContainers(false);
          allOtherExternalDatabases.put(ivyProject, externalDatabaseConfigurationContainers);
        }
        subMonitor.worked(1);
      }
      return allOtherExternalDatabases;
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Could not get all database configurations.", ex);
      return allOtherExternalDatabases;
    } finally {
      subMonitor.done();
    }
  }

}
