package ch.veltavan.ivy.process.config.activity.db;

import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseConfigurationManager;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.db.adapter.DbTable;
import ch.veltavan.ivy.db.adapter.inscription.DatabaseInscriptionContext;
import ch.veltavan.ivy.process.config.activity.pi.IgnoreableExceptionAccess;
import ch.veltavan.ivy.process.config.activity.pi.StaticExceptionConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.log.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

/**
 * Query part of a Database element. It caches tables, columns and quoters for the lifetime of this
 * instance, and nothing in it is ever invalidated.
 */
public class DatabaseQueryConfigurator extends AbstractElementHolder<Database>
{
  private static final Logger LOGGER = Logger.getLogger(DatabaseQueryConfigurator.class);
  public final ProjectModel project;
  public final StaticExceptionConfigurator exception;
  public final IvyScriptInscriptionModel script;
  private final Map<String, List<String>> tables = new HashMap<>();
  private final Map<String, List<DbColumn>> columns = new HashMap<>();
  /**
   * Keys: tables and quoters by database name, columns by database name and table name.
   */
  private final Map<String, ISqlQuoter> quoter = new HashMap<>();

  public DatabaseQueryConfigurator(AbstractProxyElementConfigurator<? extends Database> configurator,
          IvyScriptInscriptionModel scriptModel)
  {
    super(configurator.processElement);
    this.project = configurator.project;
    this.script = scriptModel;
    var db = configurator.processElement;
    this.exception = new StaticExceptionConfigurator(db, new IgnoreableExceptionAccess(
            db::getTechnicalException, db::setTechnicalException));
  }

  public List<String> getDatabaseKeys()
  {
    return getDatabaseKeysBy(project);
  }

  public static List<String> getDatabaseKeysBy(ProjectModel project)
  {
    return getDbManager(project).getExternalDatabaseConfigurationKeys(true);
  }

  private static IProjectDatabaseConfigurationManager getDbManager(ProjectModel project)
  {
    return IDatabaseConfigurationManager.instance().getProjectDataModelFor(project);
  }

  public List<String> getTableNames()
  {
    return getTableNames(getElement().getQuery().getDatabaseName());
  }

  public List<String> getTableNames(String dbName)
  {
    // An empty name or an unknown database returns an empty list without touching the cache.
    if (StringUtils.isEmpty(dbName))
    {
      return List.of();
    }
    IDatabaseConfiguration dbConfig = getDbConfig(dbName);
    if (dbConfig == null)
    {
      return List.of();
    }
    // An exception from the adapter's table call becomes an empty list and is cached, so this
    // instance does not retry it.
    return tables.computeIfAbsent(dbName, name -> loadTableInfo(dbName));
  }

  public IDatabaseConfiguration getDbConfig()
  {
    return getDbConfig(getElement().getQuery().getDatabaseName());
  }

  public IDatabaseConfiguration getDbConfig(String dbName)
  {
    return getDbManager(project).findExternalDatabaseConfiguration(dbName, true);
  }

  private List<String> loadTableInfo(String dbName)
  {
    try
    {
      return dbAdapt(dbName, adapter ->
      {
        try
        {
          return adapter.tables();
        }
        catch (Exception ex)
        {
          return List.<String>of();
        }
      });
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to load tables for database " + dbName, ex);
      return List.of();
    }
  }

  public List<DbColumn> getColumns()
  {
    DbQuery query = getElement().getQuery();
    return getColumns(query.getDatabaseName(), query.getSql().getTable());
  }

  public List<DbColumn> getColumns(String dbName, String tableName)
  {
    if (StringUtils.isBlank(tableName))
    {
      return List.of();
    }
    // The cache key combines dbName and the table name, so each database keeps its own columns.
    return columns.computeIfAbsent(dbName + "\u0000" + tableName, key -> loadColumns(dbName, tableName));
  }

  private List<DbColumn> loadColumns(String dbName, String tableName)
  {
    // An unknown table, a SQL error or a missing connection all become an empty list, and that
    // list is cached like any other.
    return Optional.ofNullable(dbAdapt(dbName, adapter ->
    {
      DbTable info;
      try
      {
        info = adapter.table(tableName);
        return info.columns();
      }
      catch (SQLException | IllegalArgumentException ex)
      {
        LOGGER.error("Failed to load columns of table " + tableName + " for database " + dbName, ex);
        return null;
      }
    })).orElseGet(List::of);
  }

  public ISqlQuoter getQuoter()
  {
    String dbName = getElement().getQuery().getDatabaseName();
    Supplier<ISqlQuoter> loader = () -> dbAdapt(dbName, DatabaseAdapter::quoter);
    // When no connection is available the loader yields null, which computeIfAbsent does not
    // store. The next call tries again.
    return quoter.computeIfAbsent(dbName, key -> loader.get());
  }

  /**
   * Borrows and locks the inscription connection for dbName and applies the function to its
   * adapter. Returns null when there is no connection or the adapter cannot be resolved. Other
   * exceptions propagate after the connection is returned.
   */
  private <T> T dbAdapt(String dbName, Function<DatabaseAdapter, T> function)
  {
    var inscribeCtxt = DatabaseInscriptionContext.of(IProcessModelVersion.of(project).project());
    Connection connection = inscribeCtxt.getAndLockInscriptionConnection(dbName);
    if (connection == null)
    {
      return null;
    }
    try
    {
      DatabaseAdapter databaseAdapter = inscribeCtxt.getDatabaseAdapter(connection);
      return function.apply(databaseAdapter);
    }
    catch (SQLException ex)
    {
      LOGGER.error("Failed to resolve adapter for database " + dbName, ex);
    }
    finally
    {
      // Runs on every path, so the connection lock is always released.
      inscribeCtxt.giveBackAndUnlockInscriptionConnection(connection);
    }
    return null;
  }

}
