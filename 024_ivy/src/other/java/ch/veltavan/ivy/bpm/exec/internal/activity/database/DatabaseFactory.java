/*
 * Converts a Database process element into execution meta info for DatabaseExecutor. It turns the
 * query's start index and lot size into script code and converts the technical-exception setting
 * with ErrorConfigConverter. It also parses the raw SQL into a statement wrapper and builds an
 * output script that declares the out variable ahead of the element's output mapping. All of this
 * is bundled in a DatabaseExecutorConfig and paired with the DatabaseExecutor class.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.database;

import ch.veltavan.db.sql.AnySqlStatement;
import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.db.sql.SqlXmlParser;
import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.ErrorConfigConverter;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.scripting.restricted.execution.IvyScriptCode;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Creates the database query executor.<br/>
 * see {@link AbstractBpmnElementExecutionFactory}
 */
public class DatabaseFactory extends AbstractBpmnElementExecutionFactory<Database>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(Database processElement)
  {
    DbQuery query = processElement.getQuery();
    IvyScriptCode startIndex = new IvyScriptCodeBuilder().append(query.getStartIndex()).toScript();
    IvyScriptCode lotSize = new IvyScriptCodeBuilder().append(query.getLotSize()).toScript();
    ErrorConfig error = new ErrorConfigConverter().convert(processElement.getTechnicalException());
    DatabaseExecutorConfig config =
            new DatabaseExecutorConfig(query.getDatabaseName(),
                    toSqlStatement(query.getSql()), startIndex,
                    lotSize, processElement.getCacheConfig(), error,
                    toOutputScript(processElement));
    return BpmnElementMetaInfo.create(config, DatabaseExecutor.class);
  }

  private static SqlStatementWrapper toSqlStatement(SqlStatement sqlStatement)
  {
    try
    {
      String xml = sqlStatement.getRawQueryXml();
      // Raw text starting with "<" is parsed as SQL XML, with each doubled quote pair collapsed to
      // one, so ""x"" reaches the parser as "x". Any other text is wrapped as a plain
      // AnySqlStatement with the flag true.
      if (xml.startsWith("<"))
      {
        return new SqlXmlParser().parse(xml.replace("\"\"", "\""));
      }
      else
      {
        return new AnySqlStatement(xml, true);
      }
    }
    catch (SAXException | IOException ex)
    {
      // A parse or IO failure yields null, which then becomes the config's SQL statement.
      return null;
    }
  }

  private static IvyScriptCode toOutputScript(Database processElement)
  {
    // The out variable declaration is appended before the element's output code in the same
    // script.
    return new IvyScriptCodeBuilder().appendOutVariableDeclarationFor(processElement).append(
            processElement.getOutput()).toScript();
  }

  protected Class<Database> getElementType()
  {
    return Database.class;
  }

}
