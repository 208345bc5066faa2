/*
 * Carries what DatabaseFactory derives from a database element to DatabaseExecutor: the external
 * database name, the parsed SQL statement, the start-index and lot-size expressions, the cache
 * settings, the output script and the error settings. All of them are held in final fields set
 * once by the constructor.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.database;

import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.scripting.restricted.execution.IvyScriptCode;

/**
 * Configuration for the {@link DatabaseExecutor}
 */
class DatabaseExecutorConfig
{
  private final String externalDatabaseName;
  private final SqlStatementWrapper sqlStatement;
  private final IvyScriptCode startIndex;
  private final IvyScriptCode lotSize;
  private final CacheConfig cacheConfig;
  private final IvyScriptCode script;

  private final ErrorConfig error;

  /**
   * startIndex, lotSize and script share the type IvyScriptCode, so swapping them still compiles.
   * Callers must keep this order, in which error comes before script, unlike the field order.
   */
  public DatabaseExecutorConfig(String externalDatabaseName, SqlStatementWrapper sqlStatement,
          IvyScriptCode startIndex, IvyScriptCode lotSize, CacheConfig cacheConfig, ErrorConfig error,
          IvyScriptCode script)
  {
    this.externalDatabaseName = externalDatabaseName;
    this.sqlStatement = sqlStatement;
    this.startIndex = startIndex;
    this.lotSize = lotSize;
    this.cacheConfig = cacheConfig;
    this.error = error;
    this.script = script;
  }

  /**
   * Exposed under a different name than its field. It is null when DatabaseFactory could not parse
   * the SQL XML.
   */
  public SqlStatementWrapper getSqlStatementConfig()
  {
    return sqlStatement;
  }

  public CacheConfig getDataCacheConfiguration()
  {
    return cacheConfig;
  }

  public IvyScriptCode getStartIndex()
  {
    return startIndex;
  }

  public IvyScriptCode getLotSize()
  {
    return lotSize;
  }

  public String getExternalDatabaseName()
  {
    return externalDatabaseName;
  }

  public IvyScriptCode getScript()
  {
    return script;
  }

  public ErrorConfig getError()
  {
    return error;
  }

}
