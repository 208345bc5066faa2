/*
 * Runs one queued system task with Sudo, using the application's class loader as the thread
 * context class loader. The task is resumed through the system user's workflow session, and its
 * request path is sent to the BPM engine. If processing throws, or leaves the task still RESUMED,
 * a failure behaviour decides whether the task is failed with or without retry, or the task or its
 * case is destroyed. The behaviour comes from the response parameter or else from the manager
 * default, and the outcome is recorded on a trace span. Whatever happens, execute removes the task
 * from the manager's set, so it can be queued again and waiters wake once the set is empty.
 */
package ch.veltavan.ivy.system.task.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.SystemTaskFailureBehaviour;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.util.callable.ThreadContextClassLoaderContext;

import java.util.Collections;

import lombok.SneakyThrows;

public class SystemTaskJob implements IJob 
{
  private static final Logger LOGGER = Logger.getPackageLogger(SystemTaskJob.class);

  private final ITask task;
  private final SystemTaskExecutorManager executor;

  SystemTaskJob(SystemTaskExecutorManager executor, ITask task)
  {
    API.checkParameterNotNull(executor, "executor");
    API.checkParameterNotNull(task, "task");
    
    this.executor = executor;
    this.task = task;
  }

  @Override
  public void execute()
  {
    try
    {
      // Throwable is caught so no error escapes into the job manager. That covers errors from the
      // failure handling itself.
      Sudo.execute(this::executeAsSystem); 
    }
    catch (Throwable ex)
    {
      LOGGER.error("Could not process task " + task.getId() + " as system user", ex);
    }
    finally
    {
      // Removal in finally keeps the manager's set from holding a finished task, which would block
      // executeSystemTasks forever.
      executor.removeSystemTask(task);
    }
  }

  private void executeAsSystem()
  {
    var cl = executor.getContextClassLoaderOf(task);
    // The context class loader is set only for the duration of executeWithCcl.
    new ThreadContextClassLoaderContext(cl).runInContext(this::executeWithCcl);
  }

  /**
   * SneakyThrows lets checked exceptions from the workflow calls propagate undeclared. They end up
   * in the catch in execute.
   */
  @SneakyThrows
  private void executeWithCcl()
  {
    // The version may have been deactivated between queueing and running, so it is checked again.
    // An inactive version returns silently and the task stays as it is.
    boolean pmvForSystemTaskIsActive = task.getProcessModelVersion().getInheritedActivityState() == ActivityState.ACTIVE;
    if (!pmvForSystemTaskIsActive)
    {
      return;
    }

    ISession s = task.getApplication().getSecurityContext().sessions().systemUser();
    IWorkflowSession workflowSession = WorkflowNavigationUtil.getWorkflowSession(s);
    // A null result ends the job with no request, no span and no failure handling.
    ITask resumedTask = workflowSession.resumeTask(task.getId());
    if (resumedTask == null)
    {
      return;
    }
    
    IResponse response = ResponseFactory.createResponse();
    // The span is created lazily through the supplier. A result is attached only on failure.
    try (var span = Span.open(() -> new SystemTaskSpan(task)))
    {
      try
      {
        executeProcess(resumedTask, workflowSession, response);
        // A process that returns normally but leaves the task RESUMED is turned into a failure, so
        // the failure behaviour still applies.
        if (resumedTask.getState() == TaskState.RESUMED)
        {
          throw new Exception("Task is still in state resumed");
        }
      }
      catch (Throwable ex)
      {
        // The response is read after the failed request, so a behaviour the process put into the
        // response overrides the configured default.
        SystemTaskFailureBehaviour failureBehaviour = getFailureBehaviour(response);
        span.result(new SystemTaskSpan.Result(ex, failureBehaviour));
        switch (failureBehaviour)
        {
        case FAIL_TASK_DO_RETRY:
          LOGGER.error("Could not execute task {0} as system user. The system will try to execute the task again after a timeout.",
              ex, task.getId());
          // The true flag marks the task for another attempt, as the log text describes. The false
          // flag below marks the opposite.
          workflowSession.failTask(resumedTask, getFailMessage(ex), true);
          break;
        case FAIL_TASK_DO_NOT_RETRY:
          LOGGER.error("Could not execute task {0} as system user. The system will not try to execute the task again until it is reset to state SUSPENDED manually.",
              ex, task.getId());
          workflowSession.failTask(resumedTask, getFailMessage(ex), false);
          break;
        case DESTROY_TASK:
          LOGGER.error("Could not execute task {0} as system user. The system will destroy the task.", ex, task.getId());
          // Only the task is destroyed, whereas DESTROY_CASE below destroys the whole case of the
          // task.
          resumedTask.destroy();
          break;
        case DESTROY_CASE:
          LOGGER.error("Could not execute task {0} as system user. The system will destroy the case of the task.", ex, task.getId());
          resumedTask.getCase().destroy();
          break;
        default:
          break;
        }
      }
    }
  }

  private void executeProcess(ITask resumedTask, ISession session, IResponse response) throws ServiceException, RequestException
  {
    IProcessModelVersion pmv = resumedTask.getProcessModelVersion();
    IBpmEngine bpmEngine = executor.getBpmEngine(pmv);
    IRequest request = createResumeRequest(resumedTask, session);
    bpmEngine.handleRequest(request, response);
  }
  
  private static IRequest createResumeRequest(ITask resumedTask, ISession session)
  {
    // The resumed task's own request path is used, with no extra parameters.
    return RequestFactory.createRootProcessRequest(
            resumedTask.getProcessModelVersion(),
            resumedTask.getRequestPath(),
            Collections.emptyMap(), resumedTask,
            session);
  }

  SystemTaskFailureBehaviour getFailureBehaviour(IResponse response)
  {
    // The parameter key is the enum's fully qualified class name. A missing value or one of
    // another type falls back to the manager default.
    Object behaviour = response.getParameter(SystemTaskFailureBehaviour.class.getName());
    if (behaviour instanceof SystemTaskFailureBehaviour)
    {
      return (SystemTaskFailureBehaviour) behaviour;
    }
    return executor.getDefaultTaskFailureBehaviour();
  }

  private static String getFailMessage(Throwable error)
  {
    // A throwable without a message is described by its class, so new NullPointerException() gives
    // "NullPointerException".
    if (error.getMessage() != null)
    {
      return error.getMessage();
    }
    return error.getClass().getSimpleName();
  }

  @Override
  public String getDescription() {
    return "Executes the task " + task.getId() + " as system user";
  }

  @Override
  public String getName() {
    return "SystemUserTaskJob";
  }
}
