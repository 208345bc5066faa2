/*
 * Drives a database activity in two phases. createBackgroundOperation evaluates the start-index
 * and lot-size expressions against the process data and wraps the resulting DatabaseRequest in a
 * DatabaseBackgroundOperation. After that operation finishes, handleBackgroundOperationResult runs
 * the configured output script with the recordset, record and last inserted id bound as script
 * variables. The injected request, script engine and script context go into each request
 * configuration, and each of the three kinds of script runs through its own injected executor.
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
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.restricted.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Performs the DataBase request operation. The return result contains the returned data
 */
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
  public IBackgroundOperation<DatabaseRequestResult> createBackgroundOperation(DatabaseExecutorConfig config,
          Object in, IBpmnExecutionContext context)
  {
    DatabaseRequest databaseRequest = createDatabaseRequest(config, in);
    return new DatabaseBackgroundOperation(config, databaseRequest);
  }

  @Override
  public Object handleBackgroundOperationResult(DatabaseExecutorConfig config, Object in,
          IBackgroundOperationResult<DatabaseRequestResult> result, IBpmnExecutionContext context)
  {
    Recordset recordset;
    Record record;
    Number lastInsertedId;
    if (result.isSuccessful())
    {
      DatabaseRequestResult dbResult = result.getResult();
      recordset = dbResult.getRecordset();
      record = dbResult.getRecord();
      lastInsertedId = dbResult.getLastInsertedId();
    }
    else
    {
      // On failure the output script still runs, with a null recordset, a null record and a last
      // inserted id of -1, so its mapping must cope with those values.
      recordset = null;
      record = null;
      lastInsertedId = -1;
    }
    // The out script's value for its out variable becomes this method's result, the process data
    // handed on after the activity.
    Object out =
            outIvyScriptExecutor.withValueForVariable(recordset, IvyScriptProcessVariables.RECORDSET)
                    .withValueForVariable(record, IvyScriptProcessVariables.RECORD)
                    .withValueForVariable(lastInsertedId, IvyScriptProcessVariables.LAST_INSERTED_ID)
                    .forScript(config.getScript()).execute().getValueOfOutVariable();
    return out;
  }

  private DatabaseRequest createDatabaseRequest(DatabaseExecutorConfig config,
          Object processData)
  {
    // Passed as an empty list; no sort criteria are taken from the config.
    List<String> sortCriteria = new ArrayList<>();

    // The defaults given to the expression results are 0 for the start index and Integer.MAX_VALUE
    // for the lot size.
    DatabaseRequestConfig requestConfig = new DatabaseRequestConfig(processData, config.getExternalDatabaseName(),
            config.getSqlStatementConfig(), ivyScriptContext, config.getDataCacheConfiguration(),
            executeExpression(config.getStartIndex(), 0, startIndexIvyScriptExecutor),
            executeExpression(config.getLotSize(), Integer.MAX_VALUE, lotSizeIvyScriptExecutor),
            sortCriteria, processRequest, ivyScriptEngine);
    return new DatabaseRequest(requestConfig);
  }

  private int executeExpression(IvyScriptCode expression, int defaultValue,
          BpmIvyScriptExecutor ivyScriptExecutor)
  {
    // Runs the expression through the given executor and passes defaultValue to getResultAsInt
    // when converting the result. For example, the lot-size call passes Integer.MAX_VALUE.
    return ivyScriptExecutor.forScript(expression).execute().getResultAsInt(defaultValue);
  }
}
