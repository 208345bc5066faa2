/*
 * Offers entry points that start a case map, trigger one, start a side step in a business case's
 * current stage, or move a business case to another stage. Each start first resolves the stage
 * process and its start element. Starts and side steps then reject anonymous users and users
 * without start permission. After that the domain service creates the task, and
 * BpmApplicationService runs the process for that task with the given parameters. Triggering only
 * checks that the first process has a start element, then hands the start definition to the domain
 * service's trigger without running the engine here.
 */
package ch.veltavan.ivy.casemap.runtime.service.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.model.IStageProcess;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapRepository;
import ch.veltavan.ivy.casemap.runtime.service.internal.CaseMapDomainService;
import ch.veltavan.ivy.casemap.runtime.service.internal.CaseMapInitialStartDefinition;
import ch.veltavan.ivy.casemap.runtime.service.internal.CaseMapSideStepStartDefinition;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.businesscase.StageId;
import ch.veltavan.util.exception.IvyNotFoundException;
import ch.veltavan.util.exception.IvyPermissionDeniedException;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public class CaseMapApplicationService {

  /**
   * Looks up the case map by UUID in the given process model version. An unknown UUID becomes an
   * IvyNotFoundException whose ${uuid} placeholder is replaced with the UUID.
   */
  public static ITask startCaseMap(IProcessModelVersion pmv, UUID uuid, Map<String, Object> parameters) {
    return ICaseMapRepository.getInstance().find(pmv, uuid)
            .map(cm -> startCaseMap(cm, parameters))
            .orElseThrow(() -> IvyNotFoundException.create("Case Map with UUID '${uuid}' not found!")
                    .messageContentPath("CaseMap/UUID")
                    .replace("uuid", uuid)
                    .toException());
  }

  public static ITask startCaseMap(ICaseMap caseMap) {
    return startCaseMap(caseMap, Collections.emptyMap());
  }

  public static ITask triggerCaseMap(ICaseMap caseMap) {
    return triggerCaseMap(caseMap, Collections.emptyMap());
  }

  /**
   * Validation and both permission checks run before the domain service creates the task, so a
   * failing check leaves no task behind. The business case is null because none exists yet. The
   * same parameters go into the start definition and into the engine request.
   */
  public static ITask startCaseMap(ICaseMap caseMap, Map<String, Object> parameters) {
    IStageProcess firstProcess = getFirstProcess(caseMap);
    IStartElement startElement = getStartElementAndCheckPermission(firstProcess, null);

    var startDefinition = createCaseMapInitialStartDefinition(caseMap, parameters);
    ITask task = CaseMapDomainService.getInstance().startCaseMap(startDefinition);
    BpmApplicationService.startBpmEngineProcess(task, startElement, parameters);
    return task;
  }

  /**
   * Unlike startCaseMap, there is no session or permission check and no BPM engine run. The only
   * rule enforced is that a first process with a start element exists, and the task returned is
   * whatever the domain service's trigger yields.
   */
  public static ITask triggerCaseMap(ICaseMap caseMap, Map<String, Object> parameters) {
    checkFirstStartElement(caseMap);

    var startDefinition = createCaseMapInitialStartDefinition(caseMap, parameters);
    return CaseMapDomainService.getInstance().triggerCaseMap(startDefinition);
  }

  public static void startSideStep(IApplication application, long businessCaseId, String sideStepProcessId) {
    startSideStep(application, businessCaseId, sideStepProcessId, Collections.emptyMap());
  }

  /**
   * The numeric id is resolved through the application's workflow context before delegating. An id
   * with no case-map business case raises IvyNotFoundException.
   */
  public static void startSideStep(IApplication application, long businessCaseId, String sideStepProcessId,
          Map<String, Object> parameters) {
    ICaseMapBusinessCase businessCase = getBusinessCase(application, businessCaseId);
    startSideStep(businessCase, sideStepProcessId, parameters);
  }

  public static void startSideStep(ICaseMapBusinessCase businessCase, String sideStepProcessId) {
    startSideStep(businessCase, sideStepProcessId, Collections.emptyMap());
  }

  /**
   * Side steps are searched only in the business case's current stage, so an id defined only in
   * another stage is rejected. Example: a business case in stage S1 that asks for side step P,
   * defined only in S2, fails at the second null check with IllegalArgumentException.
   */
  public static void startSideStep(ICaseMapBusinessCase businessCase, String sideStepProcessId,
          Map<String, Object> parameters) {

    StageProcessId processId = new StageProcessId(sideStepProcessId);
    StageId currentStageId = businessCase.getBusinessCase().getStageId();
    ICaseMap caseMap = businessCase.getCaseMap();
    IStage currentStage = caseMap.findStage(currentStageId);
    if (currentStage == null) {
      throw new IllegalArgumentException(
              "Stage '" + currentStageId + "' not found in case map '" + caseMap.getId() + "'.");
    }
    IStageProcess sideStepProcess = currentStage.findSideStepProcess(processId);
    if (sideStepProcess == null) {
      throw new IllegalArgumentException("Side step '" + processId + "' not found in stage '" + currentStageId
              + "' of case map '" + caseMap.getId() + "'.");
    }
    // Unlike the initial start, the existing business case is passed, so the permission check can
    // take it into account.
    IStartElement startElement = getStartElementAndCheckPermission(sideStepProcess, businessCase.getBusinessCase());

    var startDefinition = new CaseMapSideStepStartDefinition(businessCase, sideStepProcess);
    ITask task = CaseMapDomainService.getInstance().startSideStep(startDefinition);
    BpmApplicationService.startBpmEngineProcess(task, startElement, parameters);
  }

  /**
   * This only checks that the target stage exists in the business case's case map, then records a
   * stage-changed event. No process is started. The target is not compared with the current stage,
   * so moving to the current stage is accepted.
   */
  public static void moveToStage(ICaseMapBusinessCase businessCase, StageId newStage) {
    if (businessCase.getCaseMap().findStage(newStage) == null) {
      throw new IllegalArgumentException("Could not move to stage '" + newStage + "', because it does not exist.");
    }

    ICaseMapEventRepository.getInstance().createStageChanged(businessCase, newStage);
  }

  /**
   * The start element is resolved before the session checks, so a missing process reference is
   * reported as IllegalArgumentException even for an anonymous user. The anonymous check comes
   * before the permission check, so unknown users get their own message.
   */
  private static IStartElement getStartElementAndCheckPermission(IStageProcess process, IBusinessCase businessCase) {
    IStartElement startElement = getStartElement(process);

    ISession currentSession = getCurrentUserToken();
    checkIsNotAnonymous(currentSession);
    checkUserHasPermissionToStart(process, businessCase, currentSession);
    return startElement;
  }

  /**
   * An empty stage list is checked first and gets its own message. The second error reads the
   * first stage's id, which relies on at least one stage existing.
   */
  private static IStageProcess getFirstProcess(ICaseMap caseMap) {
    if (caseMap.getStages().isEmpty()) {
      throw new IllegalArgumentException("Case map '" + caseMap.getId() + "' has no stages.");
    }
    IStageProcess process = caseMap.findFirstProcess();
    if (process == null) {
      throw new IllegalArgumentException(
              "Stage '" + caseMap.findFirstStage().getId() + "' of case map '" + caseMap.getId() + "' has no process.");
    }
    return process;
  }

  /**
   * This is validation only, and the resolved start element is discarded.
   */
  private static void checkFirstStartElement(ICaseMap caseMap) {
    IStageProcess firstProcess = getFirstProcess(caseMap);
    getStartElement(firstProcess);
  }

  private static IStartElement getStartElement(IStageProcess process) {
    IStartElement startElement = process.findStartElement();
    if (startElement == null) {
      throw new IllegalArgumentException("Process '" + process.getId() + "' has no valid process reference.");
    }
    return startElement;
  }

  private static void checkUserHasPermissionToStart(IStageProcess process, IBusinessCase businessCase,
          ISession currentSession) {
    // The permission denial names the process id through the ${processId} placeholder, with its
    // own message content path.
    if (!process.hasUserPermissionToStart(businessCase, currentSession)) {
      throw IvyPermissionDeniedException.create("No permission to execute process '${processId}'")
              .messageContentPath("CaseMap/ExecuteProcess")
              .replace("processId", process.getId())
              .toException();
    }
  }

  private static void checkIsNotAnonymous(ISession currentSession) {
    if (currentSession.isSessionUserUnknown()) {
      throw IvyPermissionDeniedException.create("An anonymous user is not allowed to start a case map or a side step.")
              .messageContentPath("CaseMap/AnonymousUser")
              .toException();
    }
  }

  /**
   * A missing case and a case whose business case is not a case-map business case both produce the
   * same not-found message. Any NumberFormatException raised during the lookup is reported as
   * IvyNotFoundException asking for a numeric id.
   */
  @SuppressWarnings("deprecation")
  private static ICaseMapBusinessCase getBusinessCase(IApplication application, long businessCaseId) {
    try {
      var workflowContext = IWorkflowContext.of(application.getSecurityContext());
      ICase caze = workflowContext.findCase(businessCaseId);
      if (caze == null) {
        throw IvyNotFoundException.create("Business case with id '${businessCaseId}' not found.")
                .messageContentPath("CaseMap/BusinessCase")
                .replace("businessCaseId", businessCaseId)
                .toException();
      }
      ICaseMapBusinessCase businessCase = ICaseMapBusinessCase.of(caze.getBusinessCase());
      if (businessCase == null) {
        throw IvyNotFoundException.create("Business case with id '${businessCaseId}' not found.")
                .messageContentPath("CaseMap/BusinessCase")
                .replace("businessCaseId", businessCaseId)
                .toException();
      }
      return businessCase;
    } catch (NumberFormatException ex) {
      throw IvyNotFoundException.create("Parameter businessCaseId must be a number")
              .messageContentPath("CaseMap/BusinessCaseIdMustBeNumber")
              .toException();
    }
  }

  /**
   * The current user's session comes from the global dependency injector, not from the request.
   */
  private static ISession getCurrentUserToken() {
    return DiCore.getGlobalInjector().getInstance(ISession.class);
  }

  /**
   * This calls findFirstProcess again instead of reusing the caller's result. Both callers have
   * already confirmed through getFirstProcess that it is non-null.
   */
  private static CaseMapInitialStartDefinition createCaseMapInitialStartDefinition(ICaseMap caseMap,
          Map<String, Object> parameters) {

    IStageProcess firstProcess = caseMap.findFirstProcess();
    return new CaseMapInitialStartDefinition(caseMap, firstProcess, parameters);
  }

}
