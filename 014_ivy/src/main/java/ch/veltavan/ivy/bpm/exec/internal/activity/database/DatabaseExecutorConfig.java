/*
 * Immutable holder for one database activity's settings: the database name, SQL, start-index and
 * lot-size scripts, cache config, error config and output script. DatabaseFactory builds it from
 * the process model, and DatabaseExecutor and DatabaseBackgroundOperation read it at run time.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.database;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

class DatabaseExecutorConfig
{
  private final String externalDatabaseName;
  private final SqlStatement sql;
  private final IvyScriptCode startIndex;    
  private final IvyScriptCode lotSize;
  private final CacheConfig cacheConfig;
  /**
   * Output script that maps the request results into the out variable after the request finishes.
   */
  private final IvyScriptCode script;
  private final ErrorConfig error;
  
  /**
   * The parameter order puts error before script, unlike the field order, so callers must pass
   * them in this sequence.
   */
  public DatabaseExecutorConfig(
          String externalDatabaseName,
          SqlStatement sql, 
          IvyScriptCode startIndex,
          IvyScriptCode lotSize,
          CacheConfig cacheConfig,
          ErrorConfig error,
          IvyScriptCode script)
  {
    this.externalDatabaseName = externalDatabaseName;
    this.sql = sql;
    this.startIndex = startIndex;
    this.lotSize = lotSize;
    this.cacheConfig = cacheConfig;
    this.error = error;
    this.script = script;
  }

  public SqlStatement getSql()
  {
    return sql;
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
