/*
 * Builds the search-index form of every task whose case id or business case id is in a given list.
 * It runs one task query. It then fetches responsibles and custom fields for all found tasks in
 * one batch each, keyed by task id. Each task is converted to an ElasticTask, and the results are
 * grouped by case id, with a task listed under both its ids when they differ.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import ch.veltavan.ivy.persistence.restricted.client.query.EntityQueryExecutor;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.index.custom.field.impl.CustomFieldData;
import ch.veltavan.ivy.workflow.index.custom.field.impl.TaskCustomFieldDataProvider;
import ch.veltavan.ivy.workflow.index.task.responsible.impl.TaskResponsibleDataProvider;
import ch.veltavan.ivy.workflow.index.user.impl.SecurityMemberIdToNameConverter;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.data.TaskResponsibleData;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TaskDataProvider {

  private final EntityQueryExecutor<TaskData, ITask> taskQueryExecutor;

  /**
   * Pairs a task with one case id it is grouped under; one task can produce two of these.
   */
  record CaseIdTask(long caseId, ElasticTask task) {}

  private final TaskResponsibleDataProvider responsiblesDataProvider = new TaskResponsibleDataProvider();
  private final TaskCustomFieldDataProvider customFieldDataProvider = new TaskCustomFieldDataProvider();
  private final SecurityMemberIdToNameConverter securityMemberIdToNameConverter = SecurityMemberIdToNameConverter.instance();

  public TaskDataProvider(ITaskQueryExecutor taskQueryExecutor) {
    this.taskQueryExecutor = new EntityQueryExecutor<>(taskQueryExecutor);
  }

  public Map<Long, List<ElasticTask>> getTasksOf(List<Long> caseIds) {
    // An empty id list returns an empty immutable map before any query or batch lookup runs.
    if (caseIds.isEmpty()) {
      return Map.of();
    }
    var query = TaskQuery.create(taskQueryExecutor.getQueryExecutor())
        .where()
        .caseId().isIn(caseIds)
        .or().businessCaseId().isIn(caseIds);

    List<TaskData> tasks = taskQueryExecutor.getResults(query);
    // Responsibles and custom fields are loaded once for the whole task list rather than per task;
    // tasks with no entry are defaulted in toElasticTask.
    Map<Long, List<TaskResponsibleData>> responsibles = responsiblesDataProvider.getResponsiblesOf(tasks);
    Map<Long, List<CustomFieldData>> customFields = customFieldDataProvider.getCustomFieldsOf(tasks);
    return tasks.stream()
        .flatMap(task -> toEntries(task, responsibles, customFields))
        .collect(Collectors.groupingBy(
            CaseIdTask::caseId,
            Collectors.mapping(
                CaseIdTask::task,
                Collectors.toList())));
  }
  
  private Stream<CaseIdTask> toEntries(TaskData task,
      Map<Long, List<TaskResponsibleData>> responsibles,
      Map<Long, List<CustomFieldData>> customFields) {
    var elasticTask = toElasticTask(task, responsibles, customFields);
    var entry = new CaseIdTask(task.getCaseId(), elasticTask);
    // Example: caseId 5 and businessCaseId 3 yield entries (5, t) and (3, t) sharing one
    // ElasticTask, so the result can also hold a key that was not in the input list when only one
    // of the two ids matched.
    if (task.getCaseId() == task.getBusinessCaseId()) {
      return Stream.of(entry);
    }
    return Stream.of(
        entry,
        new CaseIdTask(task.getBusinessCaseId(), elasticTask));
  }

  private ElasticTask toElasticTask(TaskData task,
      Map<Long, List<TaskResponsibleData>> responsibles,
      Map<Long, List<CustomFieldData>> customFields) {
    var taskCustomFields = customFields.getOrDefault(task.getTaskId(), CustomFieldData.NO_CUSTOM_FIELDS);
    var taskResponsibles = responsibles.getOrDefault(task.getTaskId(), List.of());
    return Converter.toElasticTask(task, task.getModifiedTimestamp(),
        taskResponsibles, taskCustomFields, securityMemberIdToNameConverter);
  }
}
