/*
 * Translates a Database process element into execution metadata. It turns the query's start index
 * and lot size into scripts, converts the technical-exception setting into an ErrorConfig and
 * builds the output script. These are bundled into a DatabaseExecutorConfig, which is paired with
 * DatabaseExecutor as the class that runs the element.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.database;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.ErrorConfigConverter;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class DatabaseFactory extends AbstractBpmnElementExecutionFactory<Database>
{

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(Database processElement)
  {
    DbQuery query = processElement.getQuery();
    // Start index and lot size are each wrapped as a standalone script, so the executor evaluates
    // them when it creates each request rather than using fixed values.
    IvyScriptCode startIndex = new IvyScriptCodeBuilder().append(query.getStartIndex()).toScript();
    IvyScriptCode lotSize = new IvyScriptCodeBuilder().append(query.getLotSize()).toScript();
    ErrorConfig error = new ErrorConfigConverter().convert(processElement.getTechnicalException());
    SqlStatement sql = query.getSql();
    var config =  new DatabaseExecutorConfig(query.getDatabaseName(), sql, startIndex, lotSize, processElement.getCacheConfig(), error, toOutputScript(processElement));
    return BpmnElementMetaInfo.create(config, DatabaseExecutor.class);
  }

  private static IvyScriptCode toOutputScript(Database processElement)
  {
    // The out variable declaration is placed before the element's output code so that code can
    // assign to out, whose value handleBackgroundOperationResult returns.
    return new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(processElement)
            .append(processElement.getOutput())
            .toScript();
  }
  
  protected Class<Database> getElementType()
  {
    return Database.class;
  }
  
  
}
