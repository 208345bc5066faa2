/*
 * Declares the system database service: lifecycle, a transaction executor, connection borrowing
 * and return, SQL quoting, cache clearing, a registry of per-class persistency services and
 * identifier registration. Instances come from dependency injection, and the static accessor reads
 * them from the global injector.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.persistence.base.BaseClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.base.IClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;

import com.google.inject.ProvidedBy;

/**
 * Guice builds this interface through the named provider class, so no explicit binding to an
 * implementation is needed.
 */
@ProvidedBy(SystemDatabasePersistencyProvider.class)
public interface ISystemDatabasePersistencyService extends IManager, IPersistencyService
{
  @Override
  void start();

  @Override
  void stop();

  public int getState();

  ITransactionExecutor tx();

  IConnectionPool getConnectionPoolSystem();

  IDatabaseConnection getDatabaseConnection();

  /**
   * Counterpart of getDatabaseConnection; callers hand each borrowed connection back here.
   */
  void giveBackDatabaseConnection(IDatabaseConnection dbConnection);

  <T> T execute(String sql, IPreparedStatementExecutable<T> execute);

  public ISqlQuoter getSqlQuoter();

  public void clearCache();

  <T extends IPersistentObject> IClassPersistencyService<T> getClassPersistencyService(Class<T> persistentObjectClass);

  void addClassPersistencyService(Class<? extends IPersistentObject> persistentObjectClass,
          IClassPersistencyService<? extends IPersistentObject> classPersistencyService);

  public void removeClassPersistencyService(Class<? extends IPersistentObject> persistentObjectClass);

  <TService extends BaseClassPersistencyServiceImplementation<T>, T extends IPersistentObject>
  IClassPersistencyServiceImplementation<T>
  createClassPersistencyServiceImplementation(Class<TService> classPersistencyServiceImplementationClass);

  /**
   * Mirrors the signature of DbIdentifier.addIdentifier, where a key class is tied to a table and
   * primary-key column whose maximum seeds its identifiers.
   */
  void addIdentifier(Class<?> identifierKey, String tableName, String primaryKey);

  /**
   * Asks the global injector on every call; nothing is cached here.
   */
  public static ISystemDatabasePersistencyService instance()
  {
    return DiCore.getGlobalInjector().getInstance(ISystemDatabasePersistencyService.class);
  }

}
