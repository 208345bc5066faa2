/*
 * A persisted event in a case-map business case's history. Its accessors read straight from the
 * stored data, and related objects are resolved on demand. The engine reports the outcome of
 * processing through processedByEngine or errorInEngine. Each of these writes new data through
 * executeDataManipulator, and the setters return updated data that has to be passed on.
 */
package ch.veltavan.ivy.casemap.runtime.repo.internal;

import ch.veltavan.ivy.casemap.internal.data.CaseMapEventData;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.CaseMapEventKind;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEvent;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ProcessingState;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.util.failure.NextProcessingAfterFailureTimestamp;

import com.google.inject.Injector;

import java.util.Date;
import java.util.Optional;

class CaseMapEvent extends PersistentClientObjectWithLongKey<CaseMapEventData> implements ICaseMapEvent
{

  /**
   * Used only to resolve the optional process case from its stored id.
   */
  private final IWorkflowManager workflowManager;

  public static IPersistentClientObjectProvider<CaseMapEventData, CaseMapEvent> factory(Injector injector)
  {
    return handle -> new CaseMapEvent(injector, handle);
  }

  private CaseMapEvent(Injector injector, IPersistentObjectHandle<CaseMapEventData> dataHandle)
  {
    super(injector.getInstance(ISystemDatabasePersistencyService.class), CaseMapEventData.class, dataHandle);
    workflowManager = injector.getInstance(IWorkflowManager.class);
  }

  @Override
  public ICaseMapBusinessCase getCaseMapBusinessCase()
  {
    // Reached through the static singleton instead of through injection, and loaded by the stored
    // business case id on every call.
    return CaseMapBusinessCaseRepository.getInstance().find(getData().getBusinessCaseId());
  }

  @Override
  public Date getTimestamp()
  {
    return getData().getTimestamp();
  }

  @Override
  public CaseMapEventKind getKind()
  {
    return getData().getKind();
  }

  @Override
  public String getStage()
  {
    return getData().getStage();
  }

  @Override
  public String getProcessId()
  {
    return getData().getProcess();
  }

  @Override
  public Optional<ICase> getProcessCase()
  {
    var processCaseId = getData().getProcessCaseId();
    // A null id means the event has no process case, so empty is returned without a lookup.
    if (processCaseId == null)
    {
      return Optional.empty();
    }
    // ofNullable also turns a lookup that finds nothing into an empty result.
    return Optional.ofNullable(workflowManager.findCase(getData().getProcessCaseId()));
  }

  @Override
  public String getMilestone()
  {
    return getData().getMilestone();
  }

  @Override
  public String getReason()
  {
    return getData().getReason();
  }

  @Override
  public ProcessingState getProcessingState()
  {
    return getData().getProcessingState();
  }

  @Override
  public String getProcessingErrorMessage()
  {
    return getData().getProcessingErrorMessage();
  }

  @Override
  public int getProcessingErrorCount()
  {
    return getData().getProcessingErrorCount();
  }

  @Override
  public Date getProcessingRetryTimestamp()
  {
    return getData().getProcessingRetryTimestamp();
  }

  @Override
  public void processedByEngine()
  {
    executeDataManipulator((tx, data) ->
    {
      // Only the state changes. Any earlier error message, count or retry timestamp is left in
      // place.
      return data.setProcessingState(ProcessingState.PROCESSED);
    });
  }

  @Override
  public void errorInEngine(Exception ex)
  {
    executeDataManipulator((tx, data) ->
    {
      // Each setter returns new data, so the result has to be reassigned each time, or earlier
      // changes are lost.
      data = data.setProcessingState(ProcessingState.ERROR);
      // getMessage can return null, and that value is stored as it is.
      data = data.setProcessingErrorMessage(ex.getMessage());
      // The count goes up before the retry timestamp is computed. On a first failure the count
      // goes from 0 to 1, so getNext receives 1.
      data = data.setProcessingErrorCount(data.getProcessingErrorCount() + 1);
      data = data.setProcessingRetryTimestamp(NextProcessingAfterFailureTimestamp.getNext(data.getProcessingErrorCount()));
      return data;
    });
  }

}
