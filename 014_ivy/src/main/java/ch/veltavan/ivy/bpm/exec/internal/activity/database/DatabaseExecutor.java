/*
 * Executes a database process activity in two phases. createBackgroundOperation evaluates the
 * start-index and lot-size scripts and wraps the resulting DatabaseRequest in a
 * DatabaseBackgroundOperation. handleBackgroundOperationResult then passes the recordset, record
 * and last inserted id into the output script and returns its out variable. Each script kind has
 * its own injected executor.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.database;

import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.db.processbean.DatabaseRequest;
import ch.veltavan.ivy.db.processbean.DatabaseRequestConfig;
import ch.veltavan.ivy.db.processbean.DatabaseRequestResult;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import jakarta.inject.Inject;

class DatabaseExecutor implements IBackgroundActivityExecutor<DatabaseExecutorConfig, DatabaseRequestResult>
{
  @Inject
  private IProcessRequest processRequest;

  @Inject
  private BpmIvyScriptExecutor outIvyScriptExecutor;
  
  @Inject
  private BpmIvyScriptExecutor lotSizeIvyScriptExecutor;

  @Inject
  private BpmIvyScriptExecutor startIndexIvyScriptExecutor;
  
  @Inject
  private IIvyScriptEngine ivyScriptEngine;
  
  @Inject
  private IIvyScriptContext ivyScriptContext;
  
  @Override
  public IBackgroundOperation<DatabaseRequestResult> createBackgroundOperation(
          DatabaseExecutorConfig config,
          Object in,
          IBpmnExecutionContext context)
  {
    // Start index and lot size are evaluated here, when the operation is created, not inside the
    // background run.
    DatabaseRequest databaseRequest = createDatabaseRequest(config, in);
    return new DatabaseBackgroundOperation(config,  databaseRequest);
  }

  @Override
  public Object handleBackgroundOperationResult(
          DatabaseExecutorConfig config,
          Object in,
          IBackgroundOperationResult<DatabaseRequestResult> result,
          IBpmnExecutionContext context)
  {
    Recordset recordset;
    ch.veltavan.ivy.scripting.objects.Record record;
    Number lastInsertedId;
    // The output script runs on failure too, so its mappings must cope with a null recordset and
    // record and a last inserted id of -1.
    if (result.isSuccessful())
    {
      DatabaseRequestResult dbResult = result.getResult();
      recordset = dbResult.recordset();
      record = dbResult.record();
      lastInsertedId = dbResult.lastInsertedId();
    }
    else
    {
      recordset = null;
      record = null;
      // -1 is autoboxed to Integer to fit the Number variable.
      lastInsertedId = -1;
    }
    return outIvyScriptExecutor.withValueForVariable(recordset, IvyScriptProcessVariables.RECORDSET)
      .withValueForVariable(record, IvyScriptProcessVariables.RECORD)
      .withValueForVariable(lastInsertedId, IvyScriptProcessVariables.LAST_INSERTED_ID)
      .forScript(config.getScript())
      .execute()
      .getValueOfOutVariable();
  }

  private DatabaseRequest createDatabaseRequest(
          DatabaseExecutorConfig config,
          Object processData)
  {
    DatabaseRequestConfig requestConfig = new DatabaseRequestConfig(
      processData,
      config.getExternalDatabaseName(),
      config.getSql(),
      ivyScriptContext,
      config.getDataCacheConfiguration(),
      executeExpression(config.getStartIndex(), 0, startIndexIvyScriptExecutor),
      executeExpression(config.getLotSize(), Integer.MAX_VALUE, lotSizeIvyScriptExecutor),
      processRequest,
      ivyScriptEngine);
    return new DatabaseRequest(requestConfig);
  }

  /**
   * Runs one expression with the given executor and converts its result to an int, with
   * defaultValue handed to getResultAsInt as the fallback.
   */
  private int executeExpression(IvyScriptCode expression, int defaultValue, BpmIvyScriptExecutor ivyScriptExecutor)
  {
    return ivyScriptExecutor
      .forScript(expression)
      .execute()
      .getResultAsInt(defaultValue);
  }

}
