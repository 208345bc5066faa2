/*
 * Runtime view of one process configured in a stage, resolving the workflow start element it
 * should launch and deciding whether it may run. The start element is looked up through the
 * library hierarchy of the owning case map's process model version. Start permission and
 * precondition checks both depend on that element existing. Evaluating a precondition script fires
 * before, error and after events around the evaluation.
 */
package ch.veltavan.ivy.casemap.runtime.internal.model;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.configuration.restricted.model.ProcessReference;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.internal.event.CaseMapRuntimeEventPublisher;
import ch.veltavan.ivy.casemap.runtime.internal.scripting.CaseMapScriptExecutor;
import ch.veltavan.ivy.casemap.runtime.internal.scripting.VariableProvider;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.model.IStageProcess;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.query.CaseQuery;

/**
 * Runtime model of a process and its configuration.
 */
public class StageProcess implements IStageProcess {
  private final ICaseMap caseMap;
  private final IStage stage;
  private final StageProcessModel model;

  public StageProcess(ICaseMap caseMap, IStage stage, StageProcessModel stageProcessModel) {
    this.caseMap = caseMap;
    this.stage = stage;
    model = stageProcessModel;
  }

  @Override
  public IStartElement findStartElement() {
    ProcessReference processToExecute = model.getProcessToExecute();
    if (processToExecute == null) {
      return null;
    }
    String libraryId = processToExecute.getLibrary();
    // The library is searched in the required-library hierarchy of the case map's version, so the
    // process may live in a library the case map depends on. Returns null when no library matches.
    ILibrary library = caseMap.getProcessModelVersion().getLibrary().findLibraryInRequiredHierarchie(libraryId);
    if (library == null) {
      return null;
    }
    IWorkflowProcessModelVersion pmv = IWorkflowProcessModelVersion.of(library.getProcessModelVersion());
    return pmv.findStartElement(processToExecute.getStartRequestPath());
  }

  @Override
  public boolean hasUserPermissionToStart(IBusinessCase businessCase, IUserToken userToken) {
    IStartElement startElement = findStartElement();
    if (startElement == null) {
      return false;
    }

    //if sidestep process, user needs to work on one of running tasks
    boolean isSidestep = caseMap.findSideStepProcess(getId()) != null;
    if (isSidestep && !hasUserRunningTasksOnBusinessCase(businessCase, userToken)) {
      return false;
    }

    return startElement.canAccess(userToken);
  }

  private boolean hasUserRunningTasksOnBusinessCase(IBusinessCase businessCase, IUserToken userToken) {
    // Builds a query for cases of the given business case that the user can work on, and treats
    // any single hit as proof of a running task.
    CaseQuery.FilterLink link = CaseQuery.create()
        .where().businessCaseId().isEqual(businessCase.getId())
        .and().canWorkOn(userToken);

    var executor = businessCase.getWorkflowContext().getCaseQueryExecutor();
    ICase firstResult = executor.getFirstResult(link);
    if (firstResult == null) {
      return false;
    }
    return true;
  }

  @Override
  public StageProcessModel getModel() {
    return model;
  }

  @Override
  public IStage getStage() {
    return stage;
  }

  @Override
  public StageProcessId getId() {
    return model.getId();
  }

  @Override
  public boolean fullfillsPreCondition(IBusinessCase businessCase) {
    // A process without a resolvable start element can never qualify, whatever its precondition
    // says.
    if (findStartElement() == null) {
      return false;
    }

    // An empty script counts as true and returns at once, without creating a publisher or firing
    // any events.
    if (model.getPreCondition().getScript().isEmpty()) {
      return true;
    }

    var publisher = new CaseMapRuntimeEventPublisher(caseMap);
    publisher.fireBeforePreConditionEvent(model);
    boolean evaluation;
    try {
      evaluation = CaseMapScriptExecutor.isPreConditionTrue(caseMap, VariableProvider.forBusinessCase(businessCase), model);
    } catch (Exception exception) {
      // The error event is fired before the exception is rethrown unchanged, so the after event is
      // sent only when evaluation succeeds.
      publisher.fireErrorPreConditionEvent(model, exception);
      throw exception;
    }
    publisher.fireAfterPreConditionEvent(model, evaluation);
    return evaluation;
  }
}
