/*
 * Stores case map lifecycle events (map started, process started, process ended, stage changed) as
 * persistent rows and answers the queries that later handle them. Each create method builds its
 * row through the private createEventData, then persists it and hands it to the event publisher
 * through create. The read side selects new events that are at least ten minutes old, error events
 * whose retry time has come, and the distinct stages and processes that still have a created or
 * running case for a given map and process model version.
 */
package ch.veltavan.ivy.casemap.runtime.repo.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.internal.data.CaseMapEventData;
import ch.veltavan.ivy.casemap.internal.db.DbCaseMapBusinessCaseData;
import ch.veltavan.ivy.casemap.internal.db.DbCaseMapEventData;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.CaseMapEventKind;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEvent;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ProcessingState;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.repo.AbstractRepository;
import ch.veltavan.ivy.persistence.restricted.PostCommitEventPublisher;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.businesscase.StageId;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.log.Logger;
import ch.veltavan.logicalexpression.RelationalOperator;

import com.google.inject.Injector;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;

@Singleton
public class CaseMapEventRepository extends AbstractRepository<DbCaseMapEventData, CaseMapEventData, ICaseMapEvent, CaseMapEvent>
    implements ICaseMapEventRepository
{
  private static final Logger LOGGER = Logger.getLogger(CaseMapEventRepository.class);
  @Inject
  private PostCommitEventPublisher eventPublisher;

  @Inject
  private CaseMapEventRepository(Injector injector)
  {
    super(DbCaseMapEventData.class, CaseMapEvent.factory(injector));
  }

  @Override
  public CaseMapEvent createCaseMapStarted(ICaseMapBusinessCase businessCase, StageId initialStageId)
  {
    // No process or process case is recorded; because initialStageId is passed, it wins over the
    // business case's current stage in createEventData.
    var data = createEventData(businessCase, CaseMapEventKind.CASE_MAP_STARTED, null, null, initialStageId);
    return create(data);
  }

  @Override
  public ICaseMapEvent createProcessStarted(ICaseMapBusinessCase businessCase, StageProcessId processId, ICase processCase)
  {
    var data = createEventData(businessCase, CaseMapEventKind.PROCESS_STARTED, processId, processCase, null);
    // The data is built before the check, which works because createEventData accepts a null
    // processCase; the throw still comes before create, so no row is stored or published.
    if (processCase == null)
    {
      throw new IllegalStateException("CaseMap process started without a processCase. /businessCase=" + businessCase + " /processId="+processId);
    }
    return create(data);
  }

  @Override
  public ICaseMapEvent createProcessEndedEvent(ICase processCase)
  {
    // The ended event has no process id of its own, so it is taken from a PROCESS_STARTED event of
    // the same case; if several match, any() returns one of them.
    CaseMapEvent startEvent = persistency.find()
            .withFilter(DbCaseMapEventData.COLUMN_PROCESS_CASE_ID, processCase.getId())
            .withFilter(DbCaseMapEventData.COLUMN_KIND, CaseMapEventKind.PROCESS_STARTED)
            .any();
    // A case without a start event was not started from a case map, so no end event is written and
    // callers get null.
    if (startEvent == null)
    {
      LOGGER.debug("Skipping create endEvent because case:'" + processCase.getName() + "' with Id:'" + processCase.getId() + "' has no startEvent!");
      return null;
    }
    CaseMapBusinessCase bc = (CaseMapBusinessCase) ICaseMapBusinessCase.of(processCase.getBusinessCase());
    // A null stage makes createEventData record the business case's current stage at the time the
    // process ends.
    var data = createEventData(bc, CaseMapEventKind.PROCESS_ENDED, new StageProcessId(startEvent.getProcessId()), processCase, null);
    return create(data);
  }

  @Override
  public ICaseMapEvent createStageChanged(ICaseMapBusinessCase businessCase, StageId newStage)
  {
    var data = createEventData(businessCase, CaseMapEventKind.STAGE_CHANGED, null, null, newStage);
    return create(data);
  }

  /**
   * Package-private shortcut that records the business case's current stage and no process.
   */
  CaseMapEventData createEventData(ICaseMapBusinessCase businessCase, CaseMapEventKind kind)
  {
    return createEventData(businessCase, kind, null, null, null);
  }

  /**
   * For example, stageId null uses businessCase.getBusinessCase().getStageId().getRaw(), and
   * processId null stores "" rather than null, which is why getRunningProcessIds drops empty ids.
   * Every new row is stamped with the current time and ProcessingState.NEW, the state
   * getUnprocessedEvents selects.
   */
  private CaseMapEventData createEventData(ICaseMapBusinessCase businessCase, CaseMapEventKind kind, StageProcessId processId, ICase processCase, StageId stageId)
  {
    String rawStageId = (stageId == null) ? businessCase.getBusinessCase().getStageId().getRaw() : stageId.getRaw();
    String rawProcessId = (processId == null) ? "" : processId.getRaw();
    return new CaseMapEventData(null, businessCase.getId(), new Date(), kind,
            rawStageId, rawProcessId, (processCase == null) ? null : processCase.getId(),
            "", "",
            ProcessingState.NEW, "", 0, null);
  }

  CaseMapEvent create(CaseMapEventData data)
  {
    // The event is published only after createChild has returned the persisted object, so
    // listeners receive the stored event.
    CaseMapEvent event = persistency.createChild(data);
    eventPublisher.publish(event);
    return event;
  }

  @Override
  public List<ICaseMapEvent> allOf(ICaseMapBusinessCase caseMapBusinessCase)
  {
    return persistency.find()
            .withFilter(DbCaseMapEventData.COLUMN_BUSINESS_CASE_ID, caseMapBusinessCase.getId())
            .all();
  }

  @Override
  public List<ICaseMapEvent> getUnprocessedEvents()
  {
    // Only NEW events whose timestamp is at least ten minutes old match; an event written at 12:00
    // is first returned by a call made at 12:10 or later.
    PersistentQuery query = PersistentQuery.newBuilder()
            .filter(DbCaseMapEventData.COLUMN_PROCESSING_STATE, RelationalOperator.EQUAL, ProcessingState.NEW.intValue())
            .filter(DbCaseMapEventData.COLUMN_TIMESTAMP, RelationalOperator.EQUAL_OR_SMALLER, DateUtils.addMinutes(new Date(), -10))
            .toQuery();
    return persistency.find()
            .withQuery(query)
            .execute()
            .getResultList();
  }

  @Override
  public List<ICaseMapEvent> getRetryableErrorEvents()
  {
    // Only ERROR events whose retry timestamp is now or earlier match, so an event scheduled for a
    // later retry is left out until that time.
    PersistentQuery query = PersistentQuery.newBuilder()
            .filter(DbCaseMapEventData.COLUMN_PROCESSING_STATE, RelationalOperator.EQUAL, ProcessingState.ERROR.intValue())
            .filter(DbCaseMapEventData.COLUMN_PROCESSING_RETRY_TIMESTAMP, RelationalOperator.EQUAL_OR_SMALLER, new Date())
            .toQuery();
    return persistency.find()
            .withQuery(query)
            .execute()
            .getResultList();
  }

  @Override
  public Set<StageId> getRunningStageIds(IProcessModelVersion pmv, UUID mapId)
  {
    PersistentQuery query = createRunningEventsQuery(pmv, mapId)
            .groupBy(DbCaseMapEventData.COLUMN_STAGE)
            .toQuery();
    // Grouping by stage makes each distinct stage a single group, and only the first event of each
    // group is read, so duplicates collapse.
    List<IGroup<ICaseMapEvent>> groups = persistency.group(query, 0, -1, true).getResultList();

    return groups.stream()
            .map(group -> StageId.of(group.getFirstObjectInGroup().getStage()))
            .collect(Collectors.toSet());
  }

  @Override
  public Set<StageProcessId> getRunningProcessIds(IProcessModelVersion pmv, UUID mapId)
  {
    PersistentQuery query = createRunningEventsQuery(pmv, mapId)
            .groupBy(DbCaseMapEventData.COLUMN_PROCESS)
            .toQuery();
    List<IGroup<ICaseMapEvent>> groups = persistency.group(query, 0, -1, true).getResultList();

    // Events without a process carry an empty process column, so those groups are filtered out
    // instead of becoming a StageProcessId.
    return groups.stream()
            .map(group -> group.getFirstObjectInGroup().getProcessId())
            .filter(processId -> processId != null && !processId.isEmpty())
            .map(StageProcessId::new)
            .collect(Collectors.toSet());
  }

  /**
   * Joins events to their case map business case to restrict them to the given map UUID and
   * process model version, then to the case table to keep only business cases whose case is
   * CREATED or RUNNING.
   */
  private static PersistentQuery.Builder createRunningEventsQuery(IProcessModelVersion pmv, UUID mapId)
  {
    return PersistentQuery.newBuilder()
            .innerJoin(DbCaseMapEventData.COLUMN_BUSINESS_CASE_ID, DbCaseMapBusinessCaseData.COLUMN_BUSINESS_CASE_ID)
            .filter(DbCaseMapBusinessCaseData.COLUMN_CASE_MAP_U_U_I_D, RelationalOperator.EQUAL, mapId.toString())
            .filter(DbCaseMapBusinessCaseData.COLUMN_PROCESS_MODEL_VERSION_ID, RelationalOperator.EQUAL, pmv.getId())
            .innerJoin(DbCaseMapEventData.COLUMN_BUSINESS_CASE_ID, DbCaseData.COLUMN_BUSINESS_CASE_ID)
            .in(DbCaseData.COLUMN_STATE, CaseState.CREATED, CaseState.RUNNING);
  }
}
