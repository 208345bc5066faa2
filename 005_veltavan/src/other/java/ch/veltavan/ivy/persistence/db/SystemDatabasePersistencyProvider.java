/*
 * Tells the DI container which system database service class to instantiate as a singleton. The
 * class is chosen by the factory from the injected system database connection configuration.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

/**
 * DI Service provider that provides the system database service
 */
@Singleton
public class SystemDatabasePersistencyProvider extends AbstractDiBasedSingletonProvider<ISystemDatabasePersistencyService> {

  @Inject
  @Named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration")
  private DatabaseConnectionConfiguration systemDatabaseConnectionConfiguration;

  @Override
  public Class<? extends ISystemDatabasePersistencyService> getImplementedBy() {
    // The result depends only on the injected configuration, so the configuration must be bound
    // under this name before the provider is used.
    return DatabasePersistencyServiceFactory.getDatabasePersistencyServiceClass(systemDatabaseConnectionConfiguration);
  }

}
