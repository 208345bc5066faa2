/*
 * Configures the generic database persistency service for DB2 on iSeries. Identifiers are
 * upper-cased, row locks use FOR UPDATE WITH RS, and row limits are reported as unsupported. The
 * schema name from the connection configuration serves as both the database identifier and the
 * schema. Creation and conversion scripts are read from one resource path. For each persistent
 * class, an implementation for the "Db2iSeries" variant is tried first, with the generic one as
 * fallback.
 */
package ch.veltavan.ivy.persistence.db.db2.iSeries;

import ch.veltavan.db.jdbc.DatabaseConnectionConfigurationConverter;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.db.jdbc.Db2iSeriesConnectionConfigurator;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.ICachePropertyRegistry;
import ch.veltavan.ivy.persistence.base.IClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabaseConverter;
import ch.veltavan.ivy.persistence.db.DatabaseCreationParameter;
import ch.veltavan.ivy.persistence.db.DatabaseCreator;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;

import java.sql.SQLException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * {@link DatabasePersistencyService} implementation for database DB2 iSeries (AS/400).
 */
@Singleton
public class DatabasePersistencyServiceDb2iSeries extends DatabasePersistencyService
{
  /**
   * The named boolean is injected from configuration and passed unchanged to the base service
   * together with the pool, cache and job dependencies.
   */
  @Inject
  public DatabasePersistencyServiceDb2iSeries(IConnectionPool connectionPool, ICacheDistributor cacheDistributor,
     IJobManager jobManager, ICachePropertyRegistry cachePropertyRegistry,
     @Named("ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection")
     boolean needDecoupledTransactionConnection)
  {
    super(connectionPool, cacheDistributor, jobManager, cachePropertyRegistry, needDecoupledTransactionConnection);
    // Identifier generation uses DbIdentifierDb2, whose increment query locks the identifier row
    // exclusively until the transaction ends.
    init(new DbIdentifierDb2(this));
  }

  @Override
  public boolean doesSupportTransactions()
  {
    return true;
  }

  @Override
  public DatabaseCreator createDatabaseCreator() throws PersistencyException
  {
    // The creator's scripts take a "schemaName" parameter whose value comes from the SCHEMA_NAME
    // connection property.
    return new DatabaseCreator(this, "ch/ivyteam/ivy/persistence/db/db2/iSeries",
            Arrays.asList(new DatabaseCreationParameter("schemaName",
                    Db2iSeriesConnectionConfigurator.SCHEMA_NAME)), false);
  }

  @Override
  public DatabaseConverter createDatabaseConverter() throws PersistencyException
  {
    return new DatabaseConverter(this, "ch/ivyteam/ivy/persistence/db/db2/iSeries");
  }

  @Override
  public <T extends IPersistentObject> IClassPersistencyServiceImplementation<T> createClassPersistencyServiceImplementation(
     Class<T> _persistentObjectClass) throws PersistencyException
  {
    try
    {
      // Any PersistencyException from the variant lookup is discarded, and the generic
      // implementation for the class is returned instead.
      return super.createClassPersistencyServiceImplementation(_persistentObjectClass, "Db2iSeries");
    }
    catch (PersistencyException ex)
    {
      return super.createClassPersistencyServiceImplementation(_persistentObjectClass);
    }
  }

  @Override
  public String convertIdentifier(String _identifier)
  {
    // Upper-cases every identifier, e.g. "IWA_Task" becomes "IWA_TASK".
    return _identifier.toUpperCase();
  }

  @Override
  public String getSqlClauseToLockForUpdateAfterWhere()
  {
    // Appended after the WHERE clause of select statements that must lock the rows they read.
    return " FOR UPDATE WITH RS";
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    return DatabaseProduct.AS400;
  }

  @Override
  protected String getDatabaseIdentifier()
  {
    // The configured schema name is the identifier here, and getSchema returns the same value.
    return getConnectionConfigurationProperty(Db2iSeriesConnectionConfigurator.SCHEMA_NAME);
  }

  @Override
  public String getSchema()
  {
    return getDatabaseIdentifier();
  }

  @Override
  public LimitSupport getLimitSupport()
  {
    return LimitSupport.NOT_SUPPORTED;
  }  
  
  @Override
  protected boolean testVerifyDatabaseExist() throws SQLException
  {
    // The database name is derived from the stored connection configuration, then its existence is
    // checked through DatabaseUtil.
    String dbName = new DatabaseConnectionConfigurationConverter(fDatabaseConnectionConfiguration).toDatabaseName();
    return DatabaseUtil.existsDatabase(getDatabaseConnectionConfiguration(), dbName);
  }}
