/*
 * Decides which icon decorator a process element shows, based on the database its query targets.
 * Any element that is not a Database gets Decorator.NO_DECORATOR. For a Database, the query's
 * database name is looked up in the configuration of the project owning the element's root
 * process. The icon URI of the configuration found becomes the Decorator. A missing name, project,
 * configuration or icon, or a failed read, falls back to no decorator.
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseConfigurationManager;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.ReferencedDecoratorResolver;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.util.Optional;

import javax.inject.Inject;

/**
 * Resolves the {@link Decorator} of the {@link Database} elements using
 * the database configuration in Designer.
 */
public class DatabaseDecoratorResolver implements ReferencedDecoratorResolver {
  private static final Logger LOGGER = Logger.getPackageLogger(DatabaseDecoratorResolver.class);
  /**
   * Injected manager that supplies per-project database configurations; it must be injected before
   * resolveDecoratorReferencedBy is called.
   */
  @Inject private IDatabaseConfigurationManager databases;

  @Override
  public Decorator resolveDecoratorReferencedBy(BaseElement element) {
    if (!(element instanceof Database)) {
      return Decorator.NO_DECORATOR;
    }
    
    // Each map step yields an empty Optional if the previous value is absent or the mapping
    // returns null, so a configuration without an icon also ends in NO_DECORATOR.
    return getDatabaseConfig((Database)element)
            .map(IDatabaseDefaultConfiguration::getIcon)
            .map(Decorator::fromUri)
            .orElse(Decorator.NO_DECORATOR);
  }
  
  private Optional<IDatabaseDefaultConfiguration> getDatabaseConfig(Database database) {
    var dbName = database.getQuery().getDatabaseName();
    // A query with no database selected has nothing to look up.
    if (dbName == null) {
      return Optional.empty();
    }
    Project project = ProcessModelInternas.projectOf(database.getRootProcess());
    // The root process may not belong to a project, in which case there is no configuration to
    // search.
    if (project == null) {
      return Optional.empty();
    }

    try {
      // The project data model must be a project database configuration manager;
      // only ResourceDataModelException is caught, so a ClassCastException would escape.
      IProjectDatabaseConfigurationManager projectDatabases = databases.getProjectDataModelFor(project);
      IDatabaseConfiguration databaseConfig = projectDatabases.findExternalDatabaseConfiguration(dbName, true);
      // A null lookup result becomes an empty Optional rather than an error.
      return Optional.ofNullable(databaseConfig).map(IDatabaseDefaultConfiguration.class::cast);
    } catch (ResourceDataModelException ex) {
      // Read failures are logged and hidden from the caller, so the diagram only loses the icon.
      LOGGER.error("Could not read database configuration of " + dbName, ex);
      return Optional.empty();
    }
  }

}
