/*
 * Loads the custom string, number and timestamp fields of a batch of tasks from the system
 * database in one query. The constructor resolves the task persistency service once, taking its
 * SQL quoter and a recordset executor that maps each row through toCustomFieldData.
 * getCustomFieldsOf builds a CustomFieldsQuery for the given tasks and groups the mapped rows by
 * parent task id. The query reads the three field tables as one UNION ALL subquery, inner-joins it
 * to the task table, keeps only the requested ids and sorts by task id, then type.
 */
package ch.veltavan.ivy.workflow.index.custom.field.impl;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.RecordsetQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TaskCustomFieldDataProvider
{
  private static final Map<Long, List<CustomFieldData>> NO_CUSTOM_FIELDS = Map.of();
  private final RecordsetQueryExecutor<CustomFieldData> executor;
  private final ISqlQuoter quoter;

  public TaskCustomFieldDataProvider()
  {
    IClassPersistencyService<TaskData> cps = ISystemDatabasePersistencyService.instance().getClassPersistencyService(TaskData.class);
    this.quoter = ((DatabasePersistencyService) cps.getPersistencyService()).getSqlQuoter();
    this.executor = new RecordsetQueryExecutor<>(cps, TaskCustomFieldDataProvider::toCustomFieldData, null);
  }

  public Map<Long, List<CustomFieldData>> getCustomFieldsOf(List<TaskData> tasks)
  {
    // Returns early, so the query is never built with an empty id list.
    if (tasks.isEmpty())
    {
      return NO_CUSTOM_FIELDS;
    }
    CustomFieldsQuery query = new CustomFieldsQuery(quoter, tasks);
    // groupingBy creates keys only for ids that produced rows, so a task without custom fields has
    // no entry rather than an empty list; each list keeps the order in which the executor returns
    // rows.
    return executor.getResults(query)
            .stream()
            .collect(Collectors.groupingBy(CustomFieldData::parentId));
  }

  private static CustomFieldData toCustomFieldData(Record row)
  {
    // Type, name and value decoding is shared with CaseCustomFieldDataProvider, and the value is
    // read from the row according to the decoded type.
    long taskId = toTaskId(row.getField(CustomFieldsQuery.TASK_ID));
    CustomFieldType type = CaseCustomFieldDataProvider.toType(row.getField(CustomFieldsQuery.TYPE));
    String name = CaseCustomFieldDataProvider.toName(row.getField(CustomFieldsQuery.NAME));
    Object value = CaseCustomFieldDataProvider.toValue(type, row);
    return new CustomFieldData(taskId, type, name, value);
  }

  private static long toTaskId(Object taskId)
  {
    // A null id is rejected, then any Number is accepted: a numeric column returned as a
    // BigDecimal of 42 becomes 42L, while a non-numeric value throws IllegalArgumentException
    // naming its class.
    API.checkParameterNotNull(taskId, "taskId");
    if (taskId instanceof Number nb)
    {
      return nb.longValue();
    }
    throw new IllegalArgumentException("TaskId must be a Number but is " + taskId.getClass());
  }

  private static final class CustomFieldsQuery extends QueryImpl<CustomFieldData>
  {
    private static final String ALIAS = "TaskCustomField";

    private static final String TASK_ID = "CustomFieldTaskId";
    private static final String TYPE = "CustomFieldType";
    private static final String NAME = "CustomFieldName";
    private static final String VALUE = "Value";

    private static final String STRING_VALUE = "CustomFieldStringValue";
    private static final String NUMBER_VALUE = "CustomFieldNumberValue";
    private static final String TIMESTAMP_VALUE = "CustomFieldTimestampValue";

    /**
     * The surrounding spaces make the replacement hit only the bare source column, as in ", Value
     * AS CustomFieldStringValue", and not the aliases ending in Value, which follow a letter.
     */
    private static final String REPLACE_VALUE = " " + VALUE + " ";

    private static final ColumnName TASK_ID_COLUMN = new ColumnName(ALIAS, TASK_ID);
    private static final ColumnName TYPE_COLUMN = new ColumnName(ALIAS, TYPE);

    /**
     * Every branch yields the same six columns in the same order, as UNION ALL needs. The TYPE
     * literal tells the branches apart, and value columns a branch does not own are filled with
     * NULL, or CURRENT_TIMESTAMP for the timestamp column. The placeholders become the alias
     * constants once, at class load.
     */
    private static final String TABLE = """
            (
            SELECT TaskId AS {1}, 'STRING' AS {2}, Name AS {3}, Value AS {4}, NULL AS {5}, CURRENT_TIMESTAMP AS {6} FROM IWA_TaskCustomStringField StringField
            UNION ALL
            SELECT TaskId AS {1}, 'NUMBER' AS {2}, Name AS {3}, NULL AS {4}, Value AS {5}, CURRENT_TIMESTAMP AS {6} FROM IWA_TaskCustomNumberField NumberField
            UNION ALL
            SELECT TaskId AS {1}, 'TIMESTAMP' AS {2}, Name AS {3}, NULL AS {4}, NULL AS {5}, Value AS {6} FROM IWA_TaskCustomTimestampField TimestampField
            )
            """.replace("{1}", TASK_ID)
                    .replace("{2}", TYPE)
                    .replace("{3}", NAME)
                    .replace("{4}", STRING_VALUE)
                    .replace("{5}", NUMBER_VALUE)
                    .replace("{6}", TIMESTAMP_VALUE);

    private final String table ;

    /**
     * The subquery joins the task table on its primary key and is filtered by CustomFieldTaskId in
     * the ids of the given tasks, so tasks 5 and 9 give the list 5, 9.
     */
    private CustomFieldsQuery(ISqlQuoter quoter, List<TaskData> tasks)
    {
      this.table = table(quoter);

      BinaryRelation joinRelation = new BinaryRelation(DbTaskData.PRIMARY_KEY_COLUMN, RelationalOperator.EQUAL, TASK_ID_COLUMN);
      ListConstant<NumericConstant> taskIdList = new ListConstant<>(tasks.stream().mapToLong(TaskData::getTaskId).mapToObj(NumericConstant::new).toList());
      BinaryRelation filterRelation = new BinaryRelation(TASK_ID_COLUMN, RelationalOperator.IN, taskIdList);
      getQueryBuilder()
          .join(new Join(Join.JOIN_MODE.INNER_JOIN, table, joinRelation, ALIAS))
          .filter(filterRelation)
          .orderByAsc(TASK_ID_COLUMN)
          .orderByAsc(TYPE_COLUMN);
    }

    private String table(ISqlQuoter quoter)
    {
      if (quoter.mustQuote(VALUE))
      {
        var quoted = constructQuotedValue(quoter);
        return TABLE.replace(REPLACE_VALUE, quoted);
      }
      return TABLE;
    }

    /**
     * Construct the column name of value and return the quoted value
     */
    private String constructQuotedValue(ISqlQuoter quoter)
    {
      var builder = new StringBuilder();
      // The spaces put back around the quoted name replace the ones REPLACE_VALUE consumed,
      // keeping the identifier separated from its neighbours.
      builder.append(" ");
      quoter.quoteIdentifier(VALUE, builder);
      builder.append(" ");
      return builder.toString();
    }
  }

}
