package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.TaskAndCaseCreationOptions;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

import java.util.Optional;

/**
 * Builder to create a new task and case instance.
 */
public class TaskAndCaseBuilder
{
  /**
   * Every value below is fixed in the constructor from the start kind and the session user at that
   * moment. Later changes to the session do not affect the builder.
   */
  private final TaskAndCaseCreationOptions creationOptions;
  private final WorkflowSession session;
  
  private boolean persistentTask;
  private TaskState initialTaskState;
  private CaseState initialCaseState;
  private String responsibleSecMemberId;
  private String workerSecurityMemberId;
  private Integer sessionId;
  private TaskSwitchEvent taskSwitchEvent;

  /**
   * Creates a new task builder
   */
  public TaskAndCaseBuilder(TaskAndCaseCreationOptions creationOptions, WorkflowSession workflowSession, TaskSwitchEvent taskSwitchEvent)
  {
    this.creationOptions = creationOptions;
    this.session = workflowSession;
    // These defaults stand for any start kind the switch does not handle: a non-persistent task,
    // both states CREATED, no worker, responsible or session id.
    persistentTask = false;
    initialTaskState = TaskState.CREATED;
    initialCaseState = CaseState.CREATED;
    
    IUser sessionUser = this.session.getSessionUser();
    
    switch(creationOptions.getProcessStartKind())
    {
      case PROCESS:
        API.checkParameterNull(taskSwitchEvent, "taskSwitchEvent");
        sessionId = this.session.getIdentifier();
        // Without a session user the task stays non-persistent with CREATED states, even if the
        // start element persists on start.
        if(isSessionUserPresent())
        {
          setWorker(sessionUser);
          if(isStartElementPersistent())
          {
            persistentTask = true;
            taskResumedCaseRunning();
            setResponsible(sessionUser);
          }
        }
        break;
        
      // Unlike PROCESS, the task is always persistent here. The states only move to RESUMED and
      // RUNNING when the start element persists on start.
      case CASEMAP_INITIAL:
        API.checkParameterNull(taskSwitchEvent, "taskSwitchEvent");
        API.checkParameterNotNull(sessionUser, "Session user must not be null");
        persistentTask = true;
        sessionId = this.session.getIdentifier();
        setWorker(sessionUser);
        if (isStartElementPersistent())
        {
          taskResumedCaseRunning();
          setResponsible(sessionUser);
        }
        break;
        
      // A sidestep always starts resumed with a running case, whatever the start element says.
      case CASEMAP_SIDESTEP:
        API.checkParameterNull(taskSwitchEvent, "taskSwitchEvent");
        API.checkParameterNotNull(sessionUser, "Session user must not be null");
        this.sessionId = this.session.getIdentifier();
        persistentTask = true;
        taskResumedCaseRunning();
        setWorker(sessionUser);
        setResponsible(sessionUser);
        break;
        
      // This is the only kind that keeps the task switch event, so getTaskSwitchEventId returns -1
      // for all other kinds. The session user becomes responsible but not worker, and the task
      // waits suspended.
      case SIGNALED:
        API.checkParameterNotNull(taskSwitchEvent, "taskSwitchEvent");
        API.checkParameterNotNull(sessionUser, "Session user must not be null");
        persistentTask = true;
        // signaled tasks are not bound to a session
        sessionId = null;
        this.taskSwitchEvent = taskSwitchEvent;
        taskSuspendedCaseRunning();
        setResponsible(sessionUser);
        break;
      default:
        break;
    }
  }

  /**
   * Set the responsible of the task
   */
  private void setResponsible(IUser sessionUser)
  {
    this.responsibleSecMemberId = sessionUser.getSecurityMemberId();
  }
  
  private void setWorker(IUser sessionUser)
  {
    this.workerSecurityMemberId = sessionUser.getSecurityMemberId();
  }

  /**
   * Any process start that is not an IStartElement counts as not persistent.
   */
  private boolean isStartElementPersistent()
  {
    IProcessStart processStart = getProcessStart();
    if (processStart instanceof IStartElement)
    {
      return ((IStartElement)processStart).isPersistOnStart();
    }
    
    return false;
  }
  
  /**
   * Check if session user is present
   */
  private boolean isSessionUserPresent()
  {
    if (session.getSessionUser() != null)
    {
      return true;
    }
    return false;
  }
  
  private void taskResumedCaseRunning()
  {
    this.initialTaskState = TaskState.RESUMED;
    this.initialCaseState = CaseState.RUNNING;
  }
  
  private void taskSuspendedCaseRunning()
  {
    this.initialTaskState = TaskState.SUSPENDED;
    this.initialCaseState = CaseState.RUNNING;
  }

  /**
   * @return processStart for which the task is created
   */
  public IProcessStart getProcessStart()
  {
    return this.creationOptions.getProcessStart();
  }
  
  /**
   * Check if the task only exists in memory or also in persistency
   * @return true if the task will be persistent
   */
  public boolean isPersistent()
  {
    return persistentTask;
  }
  
  /**
   * @return initial case state
   */
  public CaseState getInitialCaseState()
  {
    return this.initialCaseState;
  }
  
  /**
   * @return initial task state
   */
  public TaskState getInitialTaskState()
  {
    return this.initialTaskState;
  }

  /**
   * @return security member id of the responsible or null (no responsible) 
   */
  public String getResponsibleSecurityMemberId()
  {
    return responsibleSecMemberId;
  }
  
  /**
   * @return security member id of the worker or null (no worker)
   */
  public String getWorkerSecurityMemberId()
  {
    return workerSecurityMemberId;
  }
  
  /**
   * The unique id of this task switch event which caused the creation.
   * No task switch event exists for UI started cases. 
   * @return the task switch event id or -1 in case none
   */
  public long getTaskSwitchEventId()
  {
    if (taskSwitchEvent != null)
    {
      return taskSwitchEvent.getId();
    }
    return -1;
  }

  /**
   * The unique id of the user session which caused the creation of this task.
   * @return session id, null for signaled tasks
   */
  public Integer getSessionId()
  {
    return sessionId;
  }

  public WorkflowSession getWorkflowSession()
  {
    return session;
  }

  /**
   * Get the business case to which this task should be attached to
   * @return business case or empty if the task should not be attached to an existing business case
   */
  public Optional<IBusinessCase> getAttachToBusinessCase()
  {
    return this.creationOptions.getAttachToBusinessCase();
  }

}
