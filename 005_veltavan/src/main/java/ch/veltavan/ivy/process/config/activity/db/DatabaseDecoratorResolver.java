/*
 * Finds the icon decorator for a Database element from the icon of the external database
 * configuration it names. A non-Database element, a null database name, a process outside a
 * project, an unknown configuration, a null icon or a data model read error each give NO_DECORATOR
 * rather than an exception.
 */
package ch.veltavan.ivy.process.config.activity.db;

import ch.veltavan.ivy.database.IDatabaseConfigurationManager;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.process.decorator.ReferencedDecoratorResolver;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.util.Optional;

public class DatabaseDecoratorResolver implements ReferencedDecoratorResolver
{
  private static final Logger LOGGER = Logger.getPackageLogger(DatabaseDecoratorResolver.class);

  /**
   * Injected, so it is only usable once the resolver has been created through injection.
   */
  @Inject
  private IDatabaseConfigurationManager databases;

  @Override
  public Decorator resolveDecoratorReferencedBy(BaseElement element)
  {
    if (!(element instanceof Database)) {
      return Decorator.NO_DECORATOR;
    }
    Optional<IDatabaseDefaultConfiguration> databaseConfig = getDatabaseConfig((Database) element);
    // If the configuration has no icon, map yields empty and the result falls back to
    // NO_DECORATOR.
    return databaseConfig.map(IDatabaseDefaultConfiguration::getIcon)
            .map(Decorator::fromUri)
            .orElse(Decorator.NO_DECORATOR);
  }

  private Optional<IDatabaseDefaultConfiguration> getDatabaseConfig(Database database)
  {
    String dbName = database.getQuery().getDatabaseName();
    if (dbName == null) {
      return Optional.empty();
    }
    // The project is found through the root process, so an element not attached to a project stops
    // here.
    var project = ProcessModelInternas.projectOf(database.getRootProcess());
    if (project == null) {
      return Optional.empty();
    }
    try {
      var projectDatabases = databases.getProjectDataModelFor(project);
      var databaseConfig = projectDatabases.findExternalDatabaseConfiguration(dbName, true);
      // A null lookup result becomes an empty Optional. A found configuration is cast to the
      // default configuration type to read its icon.
      return Optional.ofNullable(databaseConfig).map(IDatabaseDefaultConfiguration.class::cast);
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Could not read database configuration of "+dbName, ex);
      return Optional.empty();
    }
  }

}
