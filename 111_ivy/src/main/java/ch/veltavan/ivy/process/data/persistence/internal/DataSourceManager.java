/*
 * Resolves a data source name to the application's external database. The covariant return type
 * shows that IExternalDatabase is itself a DataSource.
 */
package ch.veltavan.ivy.process.data.persistence.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.IExternalDatabaseManager;
import ch.veltavan.ivy.process.data.persistence.IDataSourceManager;

import jakarta.inject.Singleton;

/**
 * Manages the Xpertivy data sources for JPA.
 */
@Singleton
public class DataSourceManager implements IDataSourceManager
{
  @Override
  public IExternalDatabase getDataSource(IApplication app, String name)
  {
    // The application's external database context is looked up first, then the entry by name.
    return IExternalDatabaseManager.instance().getExternalDatabaseApplicationContext(app).getExternalDatabase(name);
  }
}
