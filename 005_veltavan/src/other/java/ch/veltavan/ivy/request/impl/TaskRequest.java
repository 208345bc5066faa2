/*
 * Extends a project request with one workflow task. The session's workflow session and the task's
 * case are fetched lazily and cached. Pushing makes the task current before the project request is
 * pushed.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.ITaskRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.Map;

/**
 * An ivy request handling tasks
 */
public abstract class TaskRequest extends ProjectRequestImpl implements ITaskRequest
{
  private IWorkflowSession workflowSession;
  private final ITask wfTask;
  private ICase wfCase;

  protected TaskRequest(Project project, String requestPath, Map<String, Object> parameters, ITask aTask, ISession session)
  {
    super(project, requestPath, parameters, session);

    // The null check comes after super, so the project lookup and base setup have already run when
    // a null task is rejected.
    if (aTask == null)
    {
      throw new IllegalArgumentException("Task must not be null for a new task request!");
    }

    this.wfTask = aTask;
  }

  /**
   * @return the workflowSession
   */
  @Override
  public IWorkflowSession getWorkflowSession()
  {
    if (this.workflowSession == null)
    {
      this.workflowSession = IWorkflowSession.of(getSession());
    }
    return this.workflowSession;
  }

  @Override
  public ITask getTask()
  {
    // The constructor rejects null, so this check only fails if the field is left null some other
    // way.
    if (this.wfTask == null)
    {
      throw new IllegalStateException("Task must not be null on task request!");
    }

    return this.wfTask;
  }
  
  @Override
  public ICase getCase()
  {
    if (this.wfCase == null)
    {
      this.wfCase = this.getTask().getCase();
    }
    return this.wfCase;
  }
  
  @Override
  public Project project()
  {
    // The project is taken from the task's model version only when the field is null.
    if (this.project == null)
    {
      this.project = this.wfTask.getProcessModelVersion().project();
    }

    return this.project;
  }
  
  @Override
  public void pushContext()
  {
    // The task becomes current before the request contexts are pushed.
    IWorkflowManager.instance().pushCurrentTask(this.wfTask);
    super.pushContext();
  }

  @Override
  public void popContext()
  {
    // The current task is popped before the project and base contexts.
    IWorkflowManager.instance().popCurrentTask();
    super.popContext();
  }

}
