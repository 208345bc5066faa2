/*
 * Supplies the singleton system database service through dependency injection. The implementation
 * class is chosen from the injected system database connection configuration, so the concrete
 * service follows the configured database.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

/**
 * Provides access to the {@link ISystemDatabasePersistencyService}.
 */
@Singleton
public class SystemDatabasePersistencyProvider extends AbstractDiBasedSingletonProvider<ISystemDatabasePersistencyService>
{
  /**
   * Injected by name, this must be set before getImplementedBy is called.
   */
  @Inject
  @Named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration")
  private DatabaseConnectionConfiguration systemDatabaseConnectionConfiguration;

  @Override
  public Class<? extends ISystemDatabasePersistencyService> getImplementedBy()
  {
    return DatabasePersistencyServiceFactory.getDatabasePersistencyServiceClass(systemDatabaseConnectionConfiguration);
  }
}
