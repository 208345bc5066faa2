/*
 * Lists the distinct custom field name and type pairs that are in use on the tasks matched by a
 * TaskQuery. filter sets the task query and type adds allowed field types. executor() turns the
 * current settings into a NamesQuery and runs it through a recordset executor that uses the task
 * executor's persistency service and secure filter. Each record becomes a Result whose meta comes
 * from the current context's task lookup. Call filter and type before executor(), because later
 * changes do not reach an executor already returned.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.names;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.client.query.RecordsetQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldNames;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldNames.NameQuery;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldNames.Result;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldMetaContext;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.query.TaskQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.TaskQueryExecutorProvider;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.EnumSet;
import java.util.Set;

public final class CustomTaskFieldNames implements NameQuery<TaskQuery> {

  /**
   * Matches all tasks until filter replaces it; repeated calls to filter keep only the last query.
   */
  private TaskQuery query = TaskQuery.create();
  /**
   * When empty, all types are returned; type() only ever adds to this set and never removes.
   */
  private final Set<CustomFieldType> types = EnumSet.noneOf(CustomFieldType.class);
  private final TaskQueryExecutor taskQueryExecutor = (TaskQueryExecutor) new TaskQueryExecutorProvider().get();

  @Override
  public NameQuery<TaskQuery> filter(TaskQuery q) {
    this.query = q;
    return this;
  }

  @Override
  public NameQuery<TaskQuery> type(CustomFieldType type) {
    types.add(type);
    return this;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public IFluentQueryExecutor<Result> executor() {
    var namesQuery = new NamesQuery(query, types);
    RecordsetQueryExecutor<Result> executor = new RecordsetQueryExecutor<>(
            taskQueryExecutor.getClassPersistencyService(),
            this::toResult,
            taskQueryExecutor.getSecureFilter());
    return (IFluentQueryExecutor) new FluentQueryExecutor(executor, namesQuery);
  }

  /**
   * Reads the field name from the first value and the type from the second.
   */
  Result toResult(ch.veltavan.ivy.scripting.objects.Record record) {
    return RecordConverter.toResult(record, CustomFieldMetaContext.current()::findTask);
  }

  private static final class NamesQuery extends QueryImpl<Result> {

    private static final String ALIAS = "TaskCustomField";

    private static final ColumnName TASK_ID = new ColumnName(ALIAS, "TaskId");
    private static final ColumnName NAME = new ColumnName(ALIAS, "Name");
    private static final ColumnName TYPE = new ColumnName(ALIAS, "type");

    /**
     * Each task row joins to one row per custom field. Grouping on name and type makes each pair
     * appear once no matter how many tasks carry it, and the results are sorted by name and then
     * by type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private NamesQuery(Query<?> query, Set<CustomFieldType> types) {
      super((Query) query);
      var relation = new BinaryRelation(DbTaskData.PRIMARY_KEY_COLUMN, RelationalOperator.EQUAL,
              TASK_ID);
      getQueryBuilder()
              .join(new Join(Join.JOIN_MODE.INNER_JOIN, table(), relation, ALIAS))
              .groupBy(NAME)
              .groupBy(TYPE)
              .orderByAsc(NAME)
              .orderByAsc(TYPE);

      // The IN condition is needed only for a strict subset of the types. For example, {STRING,
      // TEXT} yields TYPE IN ('String', 'Text').
      if (!types.isEmpty() && !types.containsAll(ICustomFieldNames.ALL_TYPES)) {
        String[] typeNames = RecordConverter.toTypeNames(types);
        getQueryBuilder().andOverall().in(TYPE, typeNames);
      }
    }

    /**
     * Builds one combined derived table from the four per-type tables, tagging each row with a
     * type literal in the capitalised form that toTypeNames produces.
     */
    private static String table() {
      return "(\n "
              + "SELECT TaskId, Name, 'String' AS Type FROM IWA_TaskCustomStringField StringField\n"
              + "UNION ALL\n "
              + "SELECT TaskId, Name, 'Text' AS Type FROM IWA_TaskCustomTextField TextField\n"
              + "UNION ALL\n "
              + "SELECT TaskId, Name, 'Number' AS Type FROM IWA_TaskCustomNumberField NumberField\n"
              + "UNION ALL\n "
              + "SELECT TaskId, Name, 'Timestamp' AS Type FROM IWA_TaskCustomTimestampField TimestampField\n"
              + ")\n";
    }
  }
}
