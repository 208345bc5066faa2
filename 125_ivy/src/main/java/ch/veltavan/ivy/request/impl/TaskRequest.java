/*
 * Request tied to a workflow task, which must be given at construction. The case, the workflow
 * session and, when missing, the process model version are derived from the task or session on
 * first use and cached. On push, the task becomes the workflow manager's current task before the
 * process model version context is set up; on pop, it is removed first. updateTask swaps that
 * current task in place and refreshes the ivy.task script variable.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.ITaskRequest;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.log.Logger;

import java.util.Map;

public abstract class TaskRequest extends ProcessModelVersionRequest implements ITaskRequest
{
  private static final Logger LOGGER = Logger.getPackageLogger(TaskRequest.class);

  /**
   * Built from the session on first call and kept.
   */
  private IWorkflowSession workflowSession;
  private ITask wfTask;
  private ICase wfCase;

  protected TaskRequest(IProcessModelVersion pmv, String requestPath, Map<String, Object> parameters, ITask aTask, ISession session)
  {
    super(pmv, requestPath, parameters, session);
    if (aTask == null)
    {
      throw new IllegalArgumentException("Task must not be null for a new task request!");
    }
    wfTask = aTask;
  }

  @Override
  public IWorkflowSession getWorkflowSession()
  {
    if (workflowSession == null)
    {
      workflowSession = IWorkflowSession.of(getSession());
    }
    return workflowSession;
  }

  @Override
  public ITask getTask()
  {
    if (wfTask == null)
    {
      throw new IllegalStateException("Task must not be null on task request!");
    }
    return wfTask;
  }

  @Override
  public ICase getCase()
  {
    if (wfCase == null)
    {
      // Cached from the task present at first call; updateTask does not reset it.
      wfCase = getTask().getCase();
    }
    return wfCase;
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    // A null version falls back to the version of the task.
    if (pmv == null)
    {
      pmv = wfTask.getProcessModelVersion();
    }
    return pmv;
  }

  public void updateTask(ITask newTask)
  {
    if (newTask == null)
    {
      throw new IllegalArgumentException("AutoStartTask must not be null");
    }
    this.wfTask = newTask;
    updateIvyTaskVariable(newTask);
    IWorkflowManager wfManager = IWorkflowManager.instance();
    // Pop then push replaces the top entry, keeping the workflow manager's task stack at the same
    // depth.
    wfManager.popCurrentTask();
    wfManager.pushCurrentTask(wfTask);
  }

  private void updateIvyTaskVariable(ITask task)
  {
    try
    {
      // Passing null for the response works with ProcessModelVersionRequest's implementation,
      // which builds the context from the project alone.
      IIvyScriptContext context = getContext(null);
      Tuple ivy = (Tuple) context.getObject(IvyScriptProcessVariables.IVY.getVariableName());
      // The stored tuple is read-only, so a writable copy is changed and then turned read-only
      // again before it is written back.
      ivy = ivy.writableTuple();
      ivy.set("task", task);
      ivy = ivy.readOnlyTuple();
      context.setObject(IvyScriptProcessVariables.IVY.getVariableName(), ivy);
    }
    catch (Exception ex)
    {
      // Failures are logged, not thrown, so updateTask still switches the current task.
      LOGGER.error("Could not update ivy.task variable", ex);
    }
  }
  
  @Override
  public void pushContext()
  {
    IWorkflowManager.instance().pushCurrentTask(this.wfTask);
    super.pushContext();
  }

  @Override
  public void popContext()
  {
    IWorkflowManager.instance().popCurrentTask();
    super.popContext();
  }
}
