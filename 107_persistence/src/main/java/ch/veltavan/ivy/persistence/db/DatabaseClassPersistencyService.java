/*
 * Base for services that persist one class in the database. Statement requests go through the
 * caller's transaction, which is cast to DatabaseTransaction. The identifier service is found
 * lazily through the owning DatabasePersistencyService, and the persistent class's table and
 * primary key are registered with it. Subclasses supply key generation.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.BaseClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.base.ClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;

import java.sql.PreparedStatement;

public abstract class DatabaseClassPersistencyService<T extends IPersistentObject> extends
        BaseClassPersistencyServiceImplementation<T>
{

  protected final DatabasePersistencyService database;
  private DbIdentifier identifierPersistencyService;

  public DatabaseClassPersistencyService(DatabasePersistencyService database, Class<T> persistentClass)
  {
    super(persistentClass);
    API.checkParameterNotNull(database, "database");
    this.database = database;
  }

  public PreparedStatement getPreparedStatement(IPersistentTransaction tx, String sql)
  {
    API.checkParameterNotNull(sql, "sql");
    // Going through the transaction rather than its connection lets INSERT and UPDATE statements
    // be taken over by batch mode when it is on.
    return ((DatabaseTransaction) tx).getPreparedStatement(sql);
  }

  protected void lockObjectForUpdate(IPersistentTransaction tx, Object key)
  {
    database.lockObjectForUpdate(tx, getPersistentClass(), key);
  }

  protected PreparedStatement getPreparedStatement(IPersistentTransaction tx, String sql, int resultSetType)
  {
    API.checkParameterNotNull(sql, "sql");
    // This variant goes straight to the connection and so bypasses batch mode. getDbConnection
    // opens the connection on first use and throws once the transaction has ended.
    return ((DatabaseTransaction) tx).getDbConnection().getPreparedStatement(sql, resultSetType);
  }

  protected PreparedStatement getPreparedStatement(IPersistentTransaction tx, String sql, int resultSetType,
          int concurrentType)
  {
    API.checkParameterNotNull(sql, "sql");
    return ((DatabaseTransaction) tx).getDbConnection().getPreparedStatement(sql, resultSetType, concurrentType);
  }

  protected void giveBackPreparedStatement(IPersistentTransaction tx, PreparedStatement stmt)
  {
    // A null statement is ignored, so callers can give back in a finally block even when acquiring
    // the statement failed.
    if (stmt != null)
    {
      ((DatabaseTransaction) tx).giveBackPreparedStatement(stmt);
    }
  }

  @Override
  public abstract Long getNextKey(IPersistentTransaction tx);

  protected void registerIdentifier(String tableName, String primaryKey)
  {
    getIdentifierPersistencyService().addIdentifier(getPersistentClass(), tableName, primaryKey);
  }

  protected void startIdentifier()
  {
    getIdentifierPersistencyService().startIdentifier(getPersistentClass());
  }

  @SuppressWarnings("unchecked")
  protected DbIdentifier getIdentifierPersistencyService()
  {
    // Looked up once through the Identifier class service and then cached in the field.
    if (identifierPersistencyService == null)
    {
      ClassPersistencyService<Identifier> classPersistencyService = (ClassPersistencyService<Identifier>) database
              .getClassPersistencyService(Identifier.class);
      identifierPersistencyService = (DbIdentifier) classPersistencyService.getImplemenation();
    }
    return identifierPersistencyService;
  }

  protected long key2Long(Object key)
  {
    // The key must be a Long; any other type raises ClassCastException.
    return ((Long) key).longValue();
  }

  /**
   * Returns true when the key does not match the declared type, and for any key type not listed.
   * Example: an Integer 5 checked against LONG gives true.
   */
  protected boolean wrongKeyType(Object key, KeyType keyType)
  {
    boolean z;
    switch (keyType)
    {
      case INTEGER:
        z = !(key instanceof Integer);
        break;
      case STRING:
        z = !(key instanceof String);
        break;
      case LONG:
        z = !(key instanceof Long);
        break;
      default:
        z = true;
        break;
    }
    return z;
  }

}
