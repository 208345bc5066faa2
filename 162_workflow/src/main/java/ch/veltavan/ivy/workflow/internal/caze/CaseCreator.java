/*
 * Creates a new case together with its first task from a TaskAndCaseBuilder. The constructor
 * rejects any process model version that is not RELEASED. create(tx) then builds a case definition
 * from the process start, draws case and task ids from their key sequences, builds CaseData and
 * TaskData, wraps them in Case and Task, writes localized names, marks an attached business case
 * as running, persists the task only when requested and registers it as a working task. Every step
 * uses the one transaction passed in.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.ReleaseState;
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

public class CaseCreator
{
  protected ILocalizedProcessStart processStart;
  protected WorkflowSession workflowSession;
  private final WorkflowManager workflowManager;
  private final TaskAndCaseBuilder builder;

  protected CaseCreator(TaskAndCaseBuilder builder)
  {
    API.checkNotNull(builder.getWorkflowSession(), "workflowSession");
    API.checkNotNull(builder, "creationOptions");

    // The process start must be an ILocalizedProcessStart, or this cast throws ClassCastException.
    this.processStart = (ILocalizedProcessStart) builder.getProcessStart();
    this.workflowSession = builder.getWorkflowSession();
    this.builder = builder;
    this.workflowManager = workflowSession.getWorkflowManager();

    IWorkflowProcessModelVersion pmv = processStart.getProcessModelVersion();
    ReleaseState releaseState = pmv.getReleaseState();
    // A version in any other release state makes the constructor throw IllegalStateException, so
    // no creator exists to call create on.
    if (releaseState != ReleaseState.RELEASED)
    {
      // MessageFormat renders each doubled single quote as one literal quote around the values.
      throw new IllegalStateException(MessageFormat.format(""
              + "Cannot start new case on process model version ''{0}'' in release state ''{1}''. "
              + "Release state must be ''{2}''",
              pmv, releaseState, ReleaseState.RELEASED));
    }
  }

  public Case create(IPersistentTransaction tx)
  {
    CaseDefinition caseDef = CaseDefinition.createDefaultCaseDefinition();
    caseDef.setName(processStart.names());
    caseDef.setDescription(processStart.descriptions());
    // Only IStartElement starts supply a category path; for other starts the default definition's
    // category stays.
    if (processStart instanceof IStartElement)
    {
      IStartElement startElement = (IStartElement) processStart;
      caseDef.setCategoryPath(startElement.getCategoryPath().getValidRawPath());
    }
    
    // A null business case id makes CaseDataBuilder mark the case INITIAL, any id makes it SUB.
    CaseData caseData = new CaseDataBuilder(processStart, workflowSession, caseDef)
            .withCaseId(getNextCaseId(tx))
            .attachToBusinessCaseId(getBusinessCaseId())
            .withCaseState(builder.getInitialCaseState())
            .createCaseData();
    // The task id comes from the TaskData key sequence, separate from the case id sequence.
    TaskData taskData = new InitialTaskDataBuilder(caseData, getNextTaskId(tx), builder)
            .toTaskData();
    Case caze = new Case(workflowManager, caseData);
    Task task = new Task(workflowManager, getPersistencyService(), caze, taskData, builder.getResponsibleSecurityMemberId());

    // Task and case get the same names and descriptions, both taken from the process start.
    task.namesAndDescriptions().createAll(tx, caseDef.getName(), caseDef.getDescription());
    caze.setTransientFirstTask(task);
    caze.namesAndDescriptions().createAll(tx, caseDef.getName(), caseDef.getDescription());

    // An attached business case is made running in the same transaction as the new case.
    builder.getAttachToBusinessCase().ifPresent(bc -> ((Case) bc).ensureRunning(tx));

    // A non-persistent task is still given names above and still added as a working task below.
    if (builder.isPersistent())
    {
      task.makePersistent(tx);
    }

    workflowSession.addWorkingTask(tx, task);

    return caze;
  }
  
  private long getNextTaskId(IPersistentTransaction tx)
  {
    return getPersistencyService().getClassPersistencyService(TaskData.class).getNextKey(tx);
  }

  private long getNextCaseId(IPersistentTransaction tx)
  {
    return getPersistencyService().getClassPersistencyService(CaseData.class).getNextKey(tx);
  }

  private ISystemDatabasePersistencyService getPersistencyService()
  {
    return workflowManager.getPersistencyService();
  }

  /**
   * Null when the builder attaches to no business case.
   */
  private Long getBusinessCaseId()
  {
    return builder.getAttachToBusinessCase().map(ICase::getId).orElse(null);
  }

}
