/*
 * Supplies index documents for workflow cases, either page by page or for a set of changed case
 * ids. Both paths first load the case rows. They then fetch custom fields, owners and tasks for
 * the whole batch with one call each, and pass each case with its slices to Converter. The
 * event-driven path also passes each event's time, and it groups the documents by the case's
 * security system id.
 */
package ch.veltavan.ivy.workflow.index.caze.impl;

import static java.util.stream.Collectors.mapping;
import static java.util.stream.Collectors.toList;

import ch.veltavan.ivy.persistence.restricted.client.query.EntityQueryExecutor;
import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.searchengine.index.IndexDataProvider;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.index.custom.field.impl.CaseCustomFieldDataProvider;
import ch.veltavan.ivy.workflow.index.custom.field.impl.CustomFieldData;
import ch.veltavan.ivy.workflow.index.impl.AbstractPersistencyListener.UpdateDocumentEvent;
import ch.veltavan.ivy.workflow.index.task.impl.ElasticTask;
import ch.veltavan.ivy.workflow.index.task.impl.TaskDataProvider;
import ch.veltavan.ivy.workflow.index.user.impl.SecurityMemberIdToNameConverter;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.ICaseQueryExecutor;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class IndexDataProviderForCase implements IndexDataProvider {

  /**
   * Shared empty default for cases that have no entry in the task map.
   */
  private static final List<ElasticTask> NO_TASKS = List.of();
  private final EntityQueryExecutor<CaseData, ICase> caseQueryExecutor;
  private final CaseCustomFieldDataProvider customFieldDataProvider = new CaseCustomFieldDataProvider();
  private final CaseOwnerDataProvider caseOwnerDataProvider = new CaseOwnerDataProvider();
  private final TaskDataProvider taskProvider;
  private final SecurityMemberIdToNameConverter securityMemberIdToNameConverter = SecurityMemberIdToNameConverter.instance();

  public IndexDataProviderForCase(ICaseQueryExecutor caseQueryExecutor,
      ITaskQueryExecutor taskQueryExecutor) {
    this.caseQueryExecutor = new EntityQueryExecutor<>(caseQueryExecutor);
    this.taskProvider = new TaskDataProvider(taskQueryExecutor);

  }

  @Override
  public long count() {
    // The query has no filter, so the count covers every case whatever its modification time.
    var query = CaseQuery.create(caseQueryExecutor.getQueryExecutor());
    return caseQueryExecutor.getCount(query);
  }

  @Override
  public List<IndexDocument> read(Date modifiedAfter, int offset, int limit) {
    return Sudo.get(() -> readAsSystem(modifiedAfter, offset, limit));
  }

  private List<IndexDocument> readAsSystem(Date modifiedAfter, int offset, int limit) {
    var query = CaseQuery.create(caseQueryExecutor.getQueryExecutor());
    // A null modifiedAfter means no time filter. Otherwise the bound is inclusive, so a case
    // modified exactly at that instant is read again.
    if (modifiedAfter != null) {
      query.where().and().modifiedTimestamp().isGreaterOrEqualThan(modifiedAfter);
    }
    // Ordering by case id keeps paging stable. With offset 200 and limit 100, a call returns the
    // 201st to 300th matching case in id order, so pages neither skip nor repeat cases while the
    // matching set is unchanged.
    query.orderBy().caseId().ascending();
    List<CaseData> cases = caseQueryExecutor.getResults(query, offset, limit);
    return toResult(cases);
  }

  private List<IndexDocument> toResult(List<CaseData> cases) {
    // Each lookup runs once for the whole page and returns a map keyed by case id, rather than one
    // query per case.
    Map<Long, List<CustomFieldData>> customFields = customFieldDataProvider.getCustomFieldsOf(cases);
    List<Long> caseIds = cases.stream().map(CaseData::getCaseId).toList();
    Map<Long, List<ElasticTask>> tasks = taskProvider.getTasksOf(caseIds);
    Map<Long, List<String>> ownerIds = caseOwnerDataProvider.getCaseOwnersOf(cases);

    return cases.stream()
      .map(caze -> toIndexDocument(caze, ownerIds, customFields, tasks))
      .toList();
  }

  private IndexDocument toIndexDocument(CaseData caze,
      Map<Long, List<String>> ownerIds,
      Map<Long, List<CustomFieldData>> customFields,
      Map<Long, List<ElasticTask>> tasks) {
    // getOrDefault gives a case with no custom fields, tasks or owners an empty list.
    List<CustomFieldData> caseCustomFields = customFields.getOrDefault(caze.getCaseId(),
        CustomFieldData.NO_CUSTOM_FIELDS);
    List<ElasticTask> caseTasks = tasks.getOrDefault(caze.getCaseId(), NO_TASKS);
    List<String> caseOwnerIds = ownerIds.getOrDefault(caze.getCaseId(), List.of());
    return Converter.toIndexDocument(caze, caseOwnerIds, caseCustomFields, caseTasks, securityMemberIdToNameConverter);
  }

  public Map<Long, List<IndexDocument>> readFor(Set<UpdateDocumentEvent> docEvents) {
    // Only the event ids are used here. An id whose case row is not found yields no document.
    List<Long> caseIds = docEvents.stream().map(UpdateDocumentEvent::id).toList();
    // Unlike read, this path is not wrapped in Sudo.get and applies no paging or ordering.
    var query = CaseQuery.create(caseQueryExecutor.getQueryExecutor()).where().caseId().isIn(caseIds);

    List<CaseData> cases = caseQueryExecutor.getResults(query);
    Map<Long, List<CustomFieldData>> customFields = customFieldDataProvider.getCustomFieldsOf(cases);
    Map<Long, List<String>> ownerIds = caseOwnerDataProvider.getCaseOwnersOf(cases);
    Map<Long, List<ElasticTask>> tasks = taskProvider.getTasksOf(caseIds);

    // The documents are grouped by the case's security system id. For example, cases in contexts
    // 1, 1 and 2 give {1=[two documents], 2=[one document]}.
    return cases.stream()
            .map(caze -> new IndexDocumentEntry(caze.getSecuritySystemId(), toIndexDocument(caze, ownerIds, customFields, tasks, docEvents)))
            .collect(Collectors.groupingBy(IndexDocumentEntry::securityContextId,
                mapping(IndexDocumentEntry::indexDocument, toList())));
  }

  private IndexDocument toIndexDocument(CaseData caze,
          Map<Long, List<String>> ownerIds,
          Map<Long, List<CustomFieldData>> customFields,
          Map<Long, List<ElasticTask>> tasks,
          Set<UpdateDocumentEvent> docEntries) {
    // Picks the event for this case so its timestamp can be used. If several events carry the same
    // id, any one of them is taken. orElseThrow fires only if no event has the case's id.
    var entry = docEntries.stream()
            .filter(e -> e.id() == caze.getCaseId())
            .findAny().orElseThrow();
    List<CustomFieldData> caseCustomFields = customFields.getOrDefault(caze.getCaseId(),
            CustomFieldData.NO_CUSTOM_FIELDS);
    List<String> caseOwnerIds = ownerIds.getOrDefault(caze.getCaseId(), List.of());
    List<ElasticTask> caseTasks = tasks.getOrDefault(caze.getCaseId(), NO_TASKS);
    // The event timestamp is read as epoch milliseconds and passed to Converter as a Date.
    return Converter.toIndexDocument(caze, new Date(entry.timestamp()), caseOwnerIds, caseCustomFields,
            caseTasks, securityMemberIdToNameConverter);
  }

}
