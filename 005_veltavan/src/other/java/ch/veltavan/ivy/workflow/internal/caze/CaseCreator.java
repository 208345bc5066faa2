/*
 * Creates a new case and its first task for a process start inside a caller-supplied persistent
 * transaction. The constructor takes the process start, the session and the workflow manager from
 * a TaskAndCaseBuilder, and it rejects process model versions whose application is not RELEASED.
 * create then draws new case and task keys, builds CaseData and TaskData, wires the Case and Task
 * objects and stores their localized names and descriptions. Finally it persists the task if the
 * builder asks for that and registers the task as a working task in the session.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.app.state.ReleaseState;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.InitialTaskDataBuilder;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskAndCaseBuilder;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedProcessStart;

import java.text.MessageFormat;

public class CaseCreator {

  protected ILocalizedProcessStart processStart;
  protected WorkflowSession workflowSession;
  private final WorkflowManager workflowManager;
  private final TaskAndCaseBuilder builder;

  protected CaseCreator(TaskAndCaseBuilder builder) {
    API.checkNotNull(builder.getWorkflowSession(), "workflowSession");
    API.checkNotNull(builder, "creationOptions");
    // The cast to ILocalizedProcessStart is what lets create read names() and descriptions() for
    // the case definition.
    this.processStart = (ILocalizedProcessStart) builder.getProcessStart();
    this.workflowSession = builder.getWorkflowSession();
    this.builder = builder;
    this.workflowManager = workflowSession.getWorkflowManager();

    IWorkflowProcessModelVersion pmv = processStart.getProcessModelVersion();
    ReleaseState releaseState = pmv.app().state().releaseState();
    // Any release state other than RELEASED throws IllegalStateException, so no creator exists for
    // such a version and create can never run on it.
    if(releaseState != ReleaseState.RELEASED) {
      throw new IllegalStateException(
              MessageFormat.format(
                      "Cannot start new case on process model version ''{0}'' in release state ''{1}''. Release state must be ''{2}''",
                      pmv, releaseState, ReleaseState.RELEASED));
    }
  }

  public Case create(IPersistentTransaction tx) {
    CaseDefinition caseDef = CaseDefinition.createDefaultCaseDefinition();
    caseDef.setName(processStart.names());
    caseDef.setDescription(processStart.descriptions());

    // Only start elements carry a category path; other process starts keep the path from the
    // default definition.
    if (processStart instanceof IStartElement) {
      var startElement = (IStartElement) processStart;
      caseDef.setCategoryPath(startElement.getCategoryPath().getValidRawPath());
    }

    // The case key comes from the CaseData key sequence in tx. The business case id is null when
    // the builder attaches to no business case, which makes CaseDataBuilder mark the case INITIAL
    // rather than SUB.
    CaseData caseData = new CaseDataBuilder(processStart, workflowSession, caseDef)
            .withCaseId(getNextCaseId(tx))
            .attachToBusinessCaseId(getBusinessCaseId())
            .withCaseState(builder.getInitialCaseState())
            .createCaseData();

    // The task key comes from the TaskData sequence in the same transaction, after the case key
    // has been drawn.
    TaskData taskData = new InitialTaskDataBuilder(caseData, getNextTaskId(tx), builder).toTaskData();

    Case caze = new Case(workflowManager, caseData);
    Task task = new Task(workflowManager, getPersistencyService(), caze, taskData, builder.getResponsibleSecurityMemberId());
    // The task and the case both receive the definition's names and descriptions in tx.
    task.namesAndDescriptions().createAll(tx, caseDef.getName(), caseDef.getDescription());
    caze.setTransientFirstTask(task);
    caze.namesAndDescriptions().createAll(tx, caseDef.getName(), caseDef.getDescription());

    // When an existing business case is attached, it is cast to Case and ensureRunning is called
    // on it in the same transaction.
    builder.getAttachToBusinessCase().ifPresent(bc -> ((Case) bc).ensureRunning(tx));

    // The task is made persistent only when the builder requests it, but it is added as a working
    // task in either case.
    if (builder.isPersistent()) {
      task.makePersistent(tx);
    }
    workflowSession.addWorkingTask(tx, task);
    return caze;
  }

  private long getNextTaskId(IPersistentTransaction tx) {
    return getPersistencyService().getClassPersistencyService(TaskData.class).getNextKey(tx);
  }

  private long getNextCaseId(IPersistentTransaction tx) {
    return getPersistencyService().getClassPersistencyService(CaseData.class).getNextKey(tx);
  }

  private ISystemDatabasePersistencyService getPersistencyService() {
    return workflowManager.getPersistencyService();
  }

  /**
   * Returns null rather than an empty value, so CaseDataBuilder can detect that no business case
   * is attached.
   */
  private Long getBusinessCaseId() {
    return builder.getAttachToBusinessCase().map(ICase::getId).orElse(null);
  }
}
