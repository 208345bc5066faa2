/*
 * Lists each distinct custom field name used on tasks with its field type, optionally restricted
 * by a task filter and chosen types. filter replaces the task query and type adds to a type set.
 * executor then builds a NamesQuery from both, wrapped in a recordset executor that shares the
 * task executor's persistency service and secure filter. Each row of the union over the four task
 * custom field tables, inner-joined to the filtered tasks and grouped by name and type, becomes a
 * Result through toResult.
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
import ch.veltavan.ivy.scripting.objects.Record;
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
   * Defaults to a query over all tasks, used when filter is never called.
   */
  private TaskQuery query = TaskQuery.create();
  /**
   * An EnumSet, so adding the same type twice has no effect.
   */
  private final Set<CustomFieldType> types = EnumSet.noneOf(CustomFieldType.class);
  private final TaskQueryExecutor taskQueryExecutor;

  public CustomTaskFieldNames() {
    this.taskQueryExecutor = (TaskQueryExecutor)new TaskQueryExecutorProvider().get();
  }

  @Override
  public NameQuery<TaskQuery> filter(TaskQuery q) {
    this.query = q;
    return this;
  }

  @Override
  public NameQuery<TaskQuery> type(CustomFieldType type) {
    this.types.add(type);
    return this;
  }

  /**
   * State is read when this method runs; builder calls made afterwards only affect the next
   * executor.
   */
  @Override
  public IFluentQueryExecutor<Result> executor() {
    var namesQuery = new NamesQuery(query, types);

    var executor = new RecordsetQueryExecutor<>(
            taskQueryExecutor.getClassPersistencyService(),
            this::toResult,
            taskQueryExecutor.getSecureFilter());
    return new FluentQueryExecutor<>(executor, namesQuery);
  }

  /**
   * Resolves one grouped row, passing the current meta context's task lookup to RecordConverter.
   */
  Result toResult(Record record) {
    return RecordConverter.toResult(record, CustomFieldMetaContext.current()::findTask);
  }

  /**
   * defines the native SQL table
   */
  private static final class NamesQuery
          extends QueryImpl<Result> {

    private static final String ALIAS = "TaskCustomField";
    private static final ColumnName TASK_ID = new ColumnName(ALIAS, "TaskId");
    private static final ColumnName NAME = new ColumnName(ALIAS, "Name");
    private static final ColumnName TYPE = new ColumnName(ALIAS, "type");

    private NamesQuery(Query<?> query, Set<CustomFieldType> types) {
      super((Query<ICustomFieldNames.Result>)query);

      // Matching the task primary key to TaskId drops names whose task fails the filter. The two
      // groupBy calls collapse repeated name/type pairs, and the sort puts them in order by name,
      // then type.
      var relation = new BinaryRelation(DbTaskData.PRIMARY_KEY_COLUMN, RelationalOperator.EQUAL, TASK_ID);
      getQueryBuilder().join(new Join(Join.JOIN_MODE.INNER_JOIN, table(), relation, ALIAS))
              .groupBy(NAME)
              .groupBy(TYPE)
              .orderByAsc(NAME)
              .orderByAsc(TYPE);

      // Every type is wanted both when none was chosen and when all were, so the IN restriction is
      // only added for a proper subset such as String and Text.
      if (!types.isEmpty() && !types.containsAll(ICustomFieldNames.ALL_TYPES)) {
        var typeNames = RecordConverter.toTypeNames(types);
        ((PersistentQuery.Builder<?>)getQueryBuilder().andOverall()).in(TYPE, typeNames);
      }
    }

    /**
     * Builds the derived table: one SELECT per field table, each tagging its rows with a type
     * literal, joined by UNION ALL so duplicates survive until the grouping.
     */
    private static String table() {
      return "(\n"
              + " SELECT TaskId, Name, 'String' AS Type FROM IWA_TaskCustomStringField StringField\n"
              + "UNION ALL\n"
              + " SELECT TaskId, Name, 'Text' AS Type FROM IWA_TaskCustomTextField TextField\n"
              + "UNION ALL\n"
              + " SELECT TaskId, Name, 'Number' AS Type FROM IWA_TaskCustomNumberField NumberField\n"
              + "UNION ALL\n"
              + " SELECT TaskId, Name, 'Timestamp' AS Type FROM IWA_TaskCustomTimestampField TimestampField\n"
              + ")\n";
    }

  }

}
