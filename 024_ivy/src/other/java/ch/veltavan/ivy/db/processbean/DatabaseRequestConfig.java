/*
 * Immutable holder for everything one DatabaseRequest needs: target database name, statement,
 * script context and engine, cache settings, the row window (start, lotSize), sort criteria and
 * the owning process request. The fields are final, but the sortCriteria list is handed out by
 * reference, and DatabaseRequest appends to it.
 */
package ch.veltavan.ivy.db.processbean;

import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import java.util.List;

public class DatabaseRequestConfig
{
  private final Object processData;
  private final String externalDatabaseName;
  private final SqlStatementWrapper sqlStatement;
  private final CacheConfig cacheConfig;
  private final IIvyScriptEngine ivyScriptEngine;
  private final int start;
  private final int lotSize;
  /**
   * Flat list of alternating column names and directions ("ASC" or "DESC").
   */
  private final List<String> sortCriteria;
  private final IProcessRequest processRequest;
  private final IIvyScriptContext statementContext;

  public DatabaseRequestConfig(
          Object processData, 
          String databaseName, 
          SqlStatementWrapper sqlStatement, 
          IIvyScriptContext statementContext, 
          CacheConfig cacheConfig, 
          int start, 
          int lotSize, 
          List<String> sortCriteria, 
          IProcessRequest processRequest, 
          IIvyScriptEngine ivyScriptEngine)
  {
    this.processData = processData;
    externalDatabaseName = databaseName;
    this.sqlStatement = sqlStatement;
    this.cacheConfig = cacheConfig;
    this.ivyScriptEngine = ivyScriptEngine;
    this.start = start;
    this.lotSize = lotSize;
    this.sortCriteria = sortCriteria;
    this.processRequest = processRequest;
    this.statementContext = statementContext;
  }

  public Object getProcessData()
  {
    return processData;
  }

  public String getExternalDatabaseName()
  {
    return externalDatabaseName;
  }

  public SqlStatementWrapper getSqlStatement()
  {
    return sqlStatement;
  }

  public CacheConfig getCacheConfig()
  {
    return cacheConfig;
  }

  public IIvyScriptEngine getIvyScriptEngine()
  {
    return ivyScriptEngine;
  }

  public int getStart()
  {
    return start;
  }

  public int getLotSize()
  {
    return lotSize;
  }

  /**
   * Returns the stored list itself, not a copy, so changes made through it are shared.
   */
  public List<String> getSortCriteria()
  {
    return sortCriteria;
  }

  public IProcessRequest getProcessRequest()
  {
    return processRequest;
  }

  public IIvyScriptContext getStatmentContext()
  {
    return statementContext;
  }

}
