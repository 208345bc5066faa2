/*
 * Facade for the case map runtime operations. Each method rejects null arguments and forwards to a
 * dedicated service resolved from the injector at call time, for example CaseMapStartService for
 * start and trigger, or CaseMapFinishProcessService when a process ends. Services call back into
 * it: the finish-process service uses startProcess and moveToNextStage to advance the map.
 * getInstance returns the facade from the global injector.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.runtime.model.IStageProcess;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import jakarta.inject.Inject;

/**
 * Offers start, stop and process start / end of a CaseMap
 */
public class CaseMapDomainService
{
  /**
   * The operation services are fetched from this injector on every call and never held as fields.
   */
  private final DiInjector injector;

  public static CaseMapDomainService getInstance()
  {
    return DiCore.getGlobalInjector().getInstance(CaseMapDomainService.class);
  }

  @Inject
  public CaseMapDomainService(DiInjector injector)
  {
    this.injector = injector;
  }

  public ITask startCaseMap(CaseMapInitialStartDefinition startDefinition)
  {
    API.checkParameterNotNull(startDefinition, "startDefinition");

    // Returns whatever task CaseMapStartService.start yields for the initial definition.
    return injector.getInstance(CaseMapStartService.class).start(startDefinition);
  }

  /**
   * Does trigger a case map
   * @return the start task - or {@code null} if it is executed instantly
   */
  public ITask triggerCaseMap(CaseMapInitialStartDefinition startDefinition)
  {
    API.checkParameterNotNull(startDefinition, "startDefinition");

    // Same as startCaseMap except that it calls trigger, which per the doc above may return null
    // when the map runs at once.
    return injector.getInstance(CaseMapStartService.class).trigger(startDefinition);
  }

  public ITask startSideStep(CaseMapSideStepStartDefinition startDefinition)
  {
    API.checkParameterNotNull(startDefinition, "startDefinition");

    // Side steps go to their own service, apart from the main start path.
    return injector.getInstance(CaseMapStartSideStepService.class).start(startDefinition);
  }

  public void finishCaseMap(ICaseMapBusinessCase caseMapBusinessCase)
  {
    API.checkParameterNotNull(caseMapBusinessCase, "caseMapBusinessCase");

    injector.getInstance(CaseMapFinishService.class).finish(caseMapBusinessCase);
  }

  public void moveToStage(ICaseMapBusinessCase caseMapBusinessCase, StageId newStageId)
  {
    API.checkParameterNotNull(caseMapBusinessCase, "caseMapBusinessCase");
    API.checkParameterNotNull(newStageId, "newStageId");

    // Jumps to a given stage, unlike moveToNextStage, which leaves the choice of stage to its
    // service.
    injector.getInstance(CaseMapMoveToStageService.class).moveToStage(caseMapBusinessCase, newStageId);
  }

  public ITask startProcess(ICaseMapBusinessCase caseMapBusinessCase, IStageProcess stageProcess)
  {
    API.checkParameterNotNull(caseMapBusinessCase, "caseMapBusinessCase");
    API.checkParameterNotNull(stageProcess, "stageProcess");

    return injector.getInstance(CaseMapStartProcessService.class).start(caseMapBusinessCase, stageProcess);
  }

  public void moveToNextStage(ICaseMapBusinessCase caseMapBusinessCase)
  {
    API.checkParameterNotNull(caseMapBusinessCase, "caseMapBusinessCase");

    // The service decides which stage follows the current one.
    injector.getInstance(CaseMapMoveToNextStageService.class).moveToNextStage(caseMapBusinessCase);
  }

  public void finishProcess(ICaseMapBusinessCase caseMapBusinessCase, StageProcessId processId)
  {
    API.checkParameterNotNull(caseMapBusinessCase, "caseMapBusinessCase");
    API.checkParameterNotNull(caseMapBusinessCase, "processId");

    // Entry point after a stage process ends; the service may start the next process of the stage
    // or advance the map.
    injector.getInstance(CaseMapFinishProcessService.class).finishProcess(caseMapBusinessCase, processId);
  }
}
