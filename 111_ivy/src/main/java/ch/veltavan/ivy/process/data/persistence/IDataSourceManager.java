/*
 * Declares how a named JDBC DataSource is looked up for an application. instance() asks the global
 * Guice injector, which uses DataSourceManager through @ImplementedBy when no other binding
 * exists.
 */
package ch.veltavan.ivy.process.data.persistence;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.process.data.persistence.internal.DataSourceManager;

import com.google.inject.ImplementedBy;

import javax.sql.DataSource;

/**
 * Represents a module that manages data sources
 */
@ImplementedBy(DataSourceManager.class)
public interface IDataSourceManager
{
  DataSource getDataSource(IApplication app, String name);

  public static IDataSourceManager instance() {
    return DiCore.getGlobalInjector().getInstance(IDataSourceManager.class);
  }
}
