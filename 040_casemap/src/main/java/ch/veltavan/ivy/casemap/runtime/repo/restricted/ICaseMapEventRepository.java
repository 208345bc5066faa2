/*
 * Contract for recording and querying case map events. It has one create method per event kind, a
 * lookup of a business case's events, the queues of new and retryable events, and the stages and
 * processes running for a case map business case id. It resolves from the global injector and is
 * bound by default to CaseMapEventRepository.
 */
package ch.veltavan.ivy.casemap.runtime.repo.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.runtime.repo.internal.CaseMapEventRepository;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.Set;
import java.util.UUID;

@ImplementedBy(CaseMapEventRepository.class)
public interface ICaseMapEventRepository {

  static ICaseMapEventRepository getInstance() {
    return DiCore.getGlobalInjector().getInstance(ICaseMapEventRepository.class);
  }

  ICaseMapEvent createCaseMapStarted(ICaseMapBusinessCase caseMapBc, StageId startStageId);

  ICaseMapEvent createProcessStarted(ICaseMapBusinessCase caseMapBusinessCase, StageProcessId processId,
          ICase processCase);

  /**
   * Unlike the other creators, this one takes only the process case and no case map business case.
   */
  ICaseMapEvent createProcessEndedEvent(ICase processCase);

  ICaseMapEvent createStageChanged(ICaseMapBusinessCase caseMapBusinessCase, StageId newStageId);

  List<ICaseMapEvent> allOf(ICaseMapBusinessCase caseMapBc);

  /**
   * The event healer reads these lists and republishes each returned event on the event bus.
   */
  List<ICaseMapEvent> getUnprocessedEvents();
  List<ICaseMapEvent> getRetryableErrorEvents();

  /**
   *
   * @param pmv a casemaps process model version
   * @param casemapBcId the business case id associated with the tasks stage property
   * @return a set of all currently running stages
   */
  Set<StageId> getRunningStageIds(IProcessModelVersion pmv, UUID casemapBcId);

  Set<StageProcessId> getRunningProcessIds(IProcessModelVersion processModelVersion, UUID casemapBcId);

}
