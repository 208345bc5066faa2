/*
 * Creates a new case together with its first task for a process start. The constructor takes the
 * process start and workflow session from a TaskAndCaseBuilder and rejects process model versions
 * that are not RELEASED. create draws case and task keys in the given transaction and builds
 * CaseData and TaskData, then wraps them in Case and Task. It creates their names and descriptions
 * and ensures an attached business case is running. Finally it persists the task if the builder
 * asks for that and registers the task as a working task of the session.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.IProcessStart;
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
  protected IProcessStart processStart;
  protected WorkflowSession workflowSession;
  
  private final WorkflowManager workflowManager;
  private final TaskAndCaseBuilder taskAndCaseBuilder;

  protected CaseCreator(TaskAndCaseBuilder taskAndCaseBuilder)
  {
    API.checkNotNull(taskAndCaseBuilder.getWorkflowSession(), "workflowSession");
    API.checkNotNull(taskAndCaseBuilder,"creationOptions");
    this.processStart = taskAndCaseBuilder.getProcessStart();
    this.workflowSession = taskAndCaseBuilder.getWorkflowSession();
    this.taskAndCaseBuilder = taskAndCaseBuilder;
    this.workflowManager = this.workflowSession.getWorkflowManager();
    
    IWorkflowProcessModelVersion pmv = processStart.getProcessModelVersion();
    ReleaseState releaseState = pmv.getReleaseState();
    // The release check runs at construction, so an unreleased version fails before any key is
    // drawn or any data is built. The message names the version, its state and the required
    // RELEASED.
    if (releaseState != ReleaseState.RELEASED) {
      throw new IllegalStateException(MessageFormat.format("Cannot start new case on process model version ''{0}'' in release state ''{1}''. Release state must be ''{2}''", pmv, releaseState, ReleaseState.RELEASED));
    }
  }

  public Case create(IPersistentTransaction transaction)
  {
    CaseDefinition caseDef = CaseDefinition.createDefaultCaseDefinition();
    // The cast requires the process start to implement ILocalizedProcessStart. The category path
    // is copied only for start elements; otherwise the default definition's path stays.
    caseDef.setName( ((ILocalizedProcessStart)processStart).names());
    caseDef.setDescription( ((ILocalizedProcessStart)processStart).descriptions());
    if (processStart instanceof IStartElement)
    {
      caseDef.setCategoryPath(((IStartElement) processStart).getCategoryPath().getValidRawPath());
    }

    // The case key is drawn before the task key, both from the class persistency services in this
    // transaction. A null business case id makes the builder mark the case INITIAL, and a present
    // one makes it SUB.
    CaseData caseData = new CaseDataBuilder(processStart, workflowSession, caseDef)
                             .withCaseId( getNextCaseId(transaction))
                             .attachToBusinessCaseId( getBusinessCaseId())
                             .withCaseState( taskAndCaseBuilder.getInitialCaseState() )                             
                             .createCaseData();
    TaskData taskData = new InitialTaskDataBuilder(caseData, getNextTaskId(transaction), taskAndCaseBuilder).toTaskData();
    
    Case caze = new Case(workflowManager, caseData);
    Task task = new Task(workflowManager, getPersistencyService(), caze, taskData);
    task.namesAndDescriptions().createAll(transaction, caseDef.getName(), caseDef.getDescription());
    
    // Links the task to the case as its first task within this transaction. The task itself is
    // made persistent only when the builder requests it below, but it is added as the session's
    // working task in either case.
    caze.setTransientFirstTask(transaction, task);
    caze.namesAndDescriptions().createAll(transaction, caseDef.getName(), caseDef.getDescription());
    taskAndCaseBuilder.getAttachToBusinessCase().ifPresent(bc -> ((Case)bc).ensureRunning(transaction));

    if(taskAndCaseBuilder.isPersistent()) {
      task.makePersistent(transaction);  
    }
    
    workflowSession.addWorkingTask(transaction, task);
    
    return caze;
  }
  
  private long getNextTaskId(IPersistentTransaction transaction)
  {
    return getPersistencyService().getClassPersistencyService(TaskData.class).getNextKey(transaction);
  }

  private long getNextCaseId(IPersistentTransaction transaction)
  {
    return getPersistencyService().getClassPersistencyService(CaseData.class).getNextKey(transaction);
  }
  
  private IPersistencyService getPersistencyService()
  {
    return workflowManager.getPersistencyService();
  }
  
  /**
   * Id of the attached business case, or null when none is attached.
   */
  private final Long getBusinessCaseId() {
    return taskAndCaseBuilder.getAttachToBusinessCase().map(bc -> bc.getId()).orElse(null);
  }
}
