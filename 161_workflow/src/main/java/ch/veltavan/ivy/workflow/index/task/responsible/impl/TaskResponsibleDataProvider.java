/*
 * Loads the current and original responsibles of a batch of tasks from the system database and
 * returns them grouped by task id. The constructor binds a recordset executor to the
 * TaskResponsibleData persistence service with a row mapper. getResponsiblesOf runs one query over
 * the task ids and kinds, and each record is mapped to a TaskResponsibleData.
 */
package ch.veltavan.ivy.workflow.index.task.responsible.impl;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.RecordsetQueryExecutor;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.data.TaskResponsibleData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskResponsibleData;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TaskResponsibleDataProvider {
  private final RecordsetQueryExecutor<TaskResponsibleData> executor;

  public TaskResponsibleDataProvider() {
    var sps = ISystemDatabasePersistencyService.instance();
    IClassPersistencyService<TaskResponsibleData> cps =
        sps.getClassPersistencyService(TaskResponsibleData.class);
    executor = new RecordsetQueryExecutor<>(cps,
        TaskResponsibleDataProvider::toTaskResponsibleData, null);
  }

  public Map<Long, List<TaskResponsibleData>> getResponsiblesOf(List<TaskData> tasks) {
    // An empty task list returns an empty immutable map instead of building a query with an empty
    // IN list.
    if (tasks.isEmpty()) {
      return Map.of();
    }
    var query = new TaskResponsiblesQuery(tasks);
    // The query sorts by task id then responsible id, and groupingBy keeps encounter order, so
    // each task's list comes out in ascending responsible id order. Tasks with no matching rows
    // get no key.
    return executor.getResults(query).stream()
        .collect(Collectors.groupingBy(TaskResponsibleData::getTaskId));
  }

  /**
   * Numeric columns are accepted as any Number and narrowed with longValue or intValue, while the
   * responsible id is taken in its string form whatever its column type.
   */
  private static TaskResponsibleData toTaskResponsibleData(ch.veltavan.ivy.scripting.objects.Record row) {
    long taskResponsibleId = toLong(row.getField(DbTaskResponsibleData.COLUMN_TASK_RESPONSIBLE_ID.getName()));
    long taskId = toLong(row.getField(DbTaskResponsibleData.COLUMN_TASK_ID.getName()));
    String responsibleId = row.getField(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID.getName()).toString();
    ResponsibleKind kind = ResponsibleKind.valueOf(toInt(row.getField(DbTaskResponsibleData.COLUMN_KIND.getName())));
    return new TaskResponsibleData(taskResponsibleId, taskId, responsibleId, kind);
  }

  private static long toLong(Object value) {
    // A non-numeric value such as a string throws IllegalArgumentException naming its class.
    if (value instanceof Number nb) {
      return nb.longValue();
    }
    throw new IllegalArgumentException("Field must be a number but is " + value.getClass());
  }

  private static int toInt(Object value) {
    if (value instanceof Number nb) {
      return nb.intValue();
    }
    throw new IllegalArgumentException("Field must be a number but is " + value.getClass());
  }

  private static final class TaskResponsiblesQuery extends QueryImpl<TaskResponsibleData> {

    private TaskResponsiblesQuery(List<TaskData> tasks) {
      var taskIdList =
          new ListConstant<NumericConstant>(tasks.stream()
              .mapToLong(TaskData::getTaskId)
              .mapToObj(NumericConstant::new)
              .toList());
      // Only the CURRENT and ORIGINAL kinds are selected; rows of any other kind are filtered out
      // in the database.
      var kindList =
          new ListConstant<NumericConstant>(List.of(
              new NumericConstant(ResponsibleKind.CURRENT.intValue()),
              new NumericConstant(ResponsibleKind.ORIGINAL.intValue())));
      // Example: tasks 7 and 9 give a task id IN (7, 9) filter plus a kind IN (CURRENT, ORIGINAL)
      // filter, sorted by task id then responsible id.
      getQueryBuilder()
          .filter(new BinaryRelation(DbTaskResponsibleData.COLUMN_TASK_ID,
              RelationalOperator.IN, taskIdList))
          .filter(new BinaryRelation(DbTaskResponsibleData.COLUMN_KIND,
              RelationalOperator.IN, kindList))
          .orderByAsc(DbTaskResponsibleData.COLUMN_TASK_ID)
          .orderByAsc(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID);
    }
  }
}
