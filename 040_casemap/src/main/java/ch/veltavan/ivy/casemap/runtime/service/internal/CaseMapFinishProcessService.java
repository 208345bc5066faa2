/*
 * Reacts to the end of a stage process in a case map business case. A side-step process only fires
 * its end event. Any other process fires an after-process-end event. If it belongs to the current
 * stage, the code then either starts that stage's next process or moves the map to the next stage
 * through CaseMapDomainService.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.runtime.internal.event.CaseMapRuntimeEventPublisher;
import ch.veltavan.ivy.casemap.runtime.internal.handler.CaseMapException;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.model.IStageProcess;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;

import jakarta.inject.Inject;

public class CaseMapFinishProcessService
{
  @Inject
  private CaseMapDomainService caseMapServices;

  void finishProcess(ICaseMapBusinessCase caseMapBusinessCase, StageProcessId endedProcessId)
  {
    ICaseMap caseMap = caseMapBusinessCase.getCaseMap();
    CaseMapRuntimeEventPublisher eventPublisher = new CaseMapRuntimeEventPublisher(caseMap);

    // Checked first, so an ending side step never needs a current stage and never advances the
    // map.
    IStageProcess sideStepProcess = caseMap.findSideStepProcess(endedProcessId);
    if (sideStepProcess != null)
    {
      eventPublisher.fireAfterSideStepEndEvent(sideStepProcess.getModel());
      return;
    }

    IStage currentStage = caseMapBusinessCase.findCurrentStage();
    if (currentStage == null)
    {
      // Reports the business case's stage id because no stage of the map matched it.
      throw new CaseMapException("Stage ''{0}'' not found", caseMap, caseMapBusinessCase.getBusinessCase().getStageId());
    }

    IStageProcess endedProcess = caseMap.findProcess(endedProcessId);
    if (endedProcess == null)
    {
      throw new CaseMapException("Process ''{0}'' not found", caseMap, endedProcessId);
    }
    // Fired before the stage check, so a process from a stage other than the current one still
    // gets its end event.
    eventPublisher.fireAfterProcessEndEvent(endedProcess.getModel());

    // a process of another stage than the current one does not advance the case map
    if (!currentStage.getId().equals(endedProcess.getStage().getId()))
    {
      return;
    }

    // When the current stage has no further process to run, this is null and the map moves on to
    // the next stage.
    IStageProcess nextProcess = currentStage.findNextProcessToExecute(caseMapBusinessCase.getBusinessCase(), endedProcess.getModel());
    if (nextProcess != null)
    {
      caseMapServices.startProcess(caseMapBusinessCase, nextProcess);
    }
    else
    {
      caseMapServices.moveToNextStage(caseMapBusinessCase);
    }
  }

}
