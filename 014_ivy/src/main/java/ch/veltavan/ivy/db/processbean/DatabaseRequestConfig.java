/*
 * Holds every input for one DatabaseRequest in public final fields that are assigned once in the
 * constructor. The constructor order differs from the field order: the database name is the second
 * argument, the script context the fourth, and the script engine comes last, so callers must match
 * the parameter order, not the field order. start and lotSize go to QueryResultReader, while the
 * cache config, engine and context feed the bean cache and SQL expansion.
 */
package ch.veltavan.ivy.db.processbean;

import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

public class DatabaseRequestConfig
{
  public final Object processData;
  public final String externalDatabaseName;
  public final SqlStatement sql;
  public final CacheConfig cacheConfig;
  public final IIvyScriptEngine ivyScriptEngine;
  public final IIvyScriptContext statementContext;
  public final int start;
  public final int lotSize;
  public final IProcessRequest processRequest;

  public DatabaseRequestConfig(Object processData, String database, SqlStatement sql,
          IIvyScriptContext statementContext,
          CacheConfig cacheConfig, int start, int lotSize,
          IProcessRequest processRequest, IIvyScriptEngine ivyScriptEngine)
  {
    this.processData = processData;
    this.externalDatabaseName = database;
    this.sql = sql;
    this.cacheConfig = cacheConfig;
    this.ivyScriptEngine = ivyScriptEngine;
    this.start = start;
    this.lotSize = lotSize;
    this.processRequest = processRequest;
    this.statementContext = statementContext;
  }

}
