/*
 * Supplies task documents to the search engine index in two ways: paged reads of all tasks
 * modified since a given time, and targeted reads for a set of update events. Both paths load
 * tasks through the query executor, then fetch responsibles and custom fields for the whole batch
 * in one call each and look them up per task by task id. Each task is turned into an IndexDocument
 * by Converter; the event path replaces the modified timestamp with the event's timestamp and
 * groups the documents by the task's security system id.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import ch.veltavan.ivy.persistence.restricted.client.query.EntityQueryExecutor;
import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.searchengine.index.IndexDataProvider;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.index.custom.field.impl.CustomFieldData;
import ch.veltavan.ivy.workflow.index.custom.field.impl.TaskCustomFieldDataProvider;
import ch.veltavan.ivy.workflow.index.impl.AbstractPersistencyListener.UpdateDocumentEvent;
import ch.veltavan.ivy.workflow.index.task.responsible.impl.TaskResponsibleDataProvider;
import ch.veltavan.ivy.workflow.index.user.impl.SecurityMemberIdToNameConverter;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.data.TaskResponsibleData;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class IndexDataProviderForTask implements IndexDataProvider {

  private final EntityQueryExecutor<TaskData, ITask> taskQueryExecutor;
  private final TaskResponsibleDataProvider responsiblesDataProvider = new TaskResponsibleDataProvider();
  private final TaskCustomFieldDataProvider customFieldDataProvider = new TaskCustomFieldDataProvider();
  /**
   * Shared converter instance used to turn security member ids into names for workers and
   * responsibles.
   */
  private final SecurityMemberIdToNameConverter securityMemberIdToNameConverter = SecurityMemberIdToNameConverter.instance();

  public IndexDataProviderForTask(ITaskQueryExecutor taskQueryExecutor) {
    this.taskQueryExecutor = new EntityQueryExecutor<>(taskQueryExecutor);
  }

  /**
   * Counts every task with no modification filter, and runs as the current caller rather than
   * through Sudo.
   */
  @Override
  public long count() {
    var query = TaskQuery.create(taskQueryExecutor.getQueryExecutor());
    return taskQueryExecutor.getCount(query);
  }

  @Override
  public List<IndexDocument> read(Date modifiedAfter, int offset, int limit) {
    // Runs the read as system user via Sudo so the query is not limited by the caller's
    // permissions.
    return Sudo.get(() -> readAsSystem(modifiedAfter, offset, limit));
  }

  private List<IndexDocument> readAsSystem(Date modifiedAfter, int offset, int limit) {
    var query = TaskQuery.create(taskQueryExecutor.getQueryExecutor());

    // A null modifiedAfter means a full read; otherwise the bound is inclusive, so tasks modified
    // exactly at that instant are read again.
    if (modifiedAfter != null) {
      query.where().and().modifiedTimestamp().isGreaterOrEqualThan(modifiedAfter);
    }
    // Ordering by task id gives a stable sequence so successive offset and limit pages do not skip
    // or repeat tasks.
    query.orderBy().taskId().ascending();

    List<TaskData> tasks = taskQueryExecutor.getResults(query, offset, limit);
    return toResult(tasks);
  }

  private List<IndexDocument> toResult(List<TaskData> tasks) {
    // Loads related data for the whole page at once instead of one query per task.
    Map<Long, List<TaskResponsibleData>> responsibles = responsiblesDataProvider.getResponsiblesOf(tasks);
    Map<Long, List<CustomFieldData>> customFields = customFieldDataProvider.getCustomFieldsOf(tasks);
    return tasks.stream().map(task -> toIndexDocument(task, responsibles, customFields)).toList();
  }

  private IndexDocument toIndexDocument(TaskData task, Map<Long, List<TaskResponsibleData>> responsibles,
      Map<Long, List<CustomFieldData>> customFields) {
    // Tasks without responsibles or custom fields get an empty list or the no-custom-fields
    // marker, so Converter never sees null.
    List<TaskResponsibleData> taskResponsibles = responsibles.getOrDefault(task.getTaskId(), List.of());
    List<CustomFieldData> taskCustomFields = customFields.getOrDefault(task.getTaskId(), CustomFieldData.NO_CUSTOM_FIELDS);
    return Converter.toIndexDocument(task, taskResponsibles, taskCustomFields, securityMemberIdToNameConverter);
  }

  /**
   * Reads only the tasks named by the events, without Sudo, and returns their documents keyed by
   * security system id. Ids whose task no longer exists simply yield no document.
   */
  public Map<Long, List<IndexDocument>> readFor(Set<UpdateDocumentEvent> docEvents) {
    var taskIds = docEvents.stream().map(UpdateDocumentEvent::id).toList();

    var query = TaskQuery.create(taskQueryExecutor.getQueryExecutor()).where().taskId().isIn(taskIds);
    List<TaskData> tasks = taskQueryExecutor.getResults(query);

    Map<Long, List<TaskResponsibleData>> responsibles = responsiblesDataProvider.getResponsiblesOf(tasks);
    Map<Long, List<CustomFieldData>> customFields = customFieldDataProvider.getCustomFieldsOf(tasks);
    return tasks.stream()
            .map(task -> new SecurityContextDocument(task.getSecuritySystemId(), toIndexDocument(task, responsibles, customFields, docEvents)))
            .collect(Collectors.groupingBy(SecurityContextDocument::securityContextId, Collectors.mapping(SecurityContextDocument::indexDocument, Collectors.toList())));
  }

  private IndexDocument toIndexDocument(TaskData task, Map<Long, List<TaskResponsibleData>> responsibles,
      Map<Long, List<CustomFieldData>> customFields, Set<UpdateDocumentEvent> docEntries) {
    // Scans the event set for this task; the task came from these ids, so a match exists. With
    // several events for one id, findAny may pick any of them.
    UpdateDocumentEvent entry = docEntries.stream().filter(e -> e.id() == task.getTaskId()).findAny().orElseThrow();
    List<TaskResponsibleData> taskResponsibles = responsibles.getOrDefault(task.getTaskId(), List.of());
    List<CustomFieldData> taskCustomFields = customFields.getOrDefault(task.getTaskId(), CustomFieldData.NO_CUSTOM_FIELDS);
    // The event timestamp becomes the modified timestamp and therefore the document version.
    return Converter.toIndexDocument(task, new Date(entry.timestamp()), taskResponsibles, taskCustomFields, securityMemberIdToNameConverter);
  }

}
