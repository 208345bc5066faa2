/*
 * Runs one system task in a background job. The job switches to the system user and sets the
 * thread's context class loader to the task's application. It then resumes the task and sends a
 * resume request to the BPM engine. A failure is mapped to a failure behaviour, taken from the
 * response parameters or else from the manager's default, which fails the task with or without
 * retry, destroys it, or destroys its case. In all cases the task is finally removed from the
 * manager's set, so it can be queued again and waiters are woken once the set is empty.
 */
package ch.veltavan.ivy.system.task.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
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
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.SystemTaskFailureBehaviour;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.util.Map;

import lombok.SneakyThrows;

/**
 * Single purpose class that executes the passed system task in a new {@link IJob}.
 * <p>
 * The task is being executed by executing any properly instantiation {@link IRequest}
 * in the scope of the system user. The current thread's context classloader will
 * be adjusted to the task's application, as provided by the {@link SystemTaskExecutorManager}.
 * </p>
 * @see Sudo
 * @see SystemTaskExecutorManager#addSystemTask(ITask)
 */
class SystemTaskExecutor
{
  private static final Logger LOGGER = Logger.getPackageLogger(SystemTaskExecutor.class);

  private final ITask task;
  private final SystemTaskExecutorManager executor;
  
  /**
   * Both arguments must be non-null; the checks reject null before any job is created.
   */
  SystemTaskExecutor(SystemTaskExecutorManager executor, ITask task)
  {
    API.checkParameterNotNull(executor, "executor");
    API.checkParameterNotNull(task, "task");
    this.executor = executor;
    this.task = task;
  }
  
  void start()
  {
    // Schedules a one-shot job, so start returns at once and execute later runs on the job's
    // thread.
    IJob.create("SystemUserTaskJob")
      .description("Executes the task "+task.getId()+" as system user")
      .run(this::execute)
      .schedule()
      .once();
  }
  
  private void execute()
  {
    try
    {
      // Any Throwable from the system-user work is caught and logged here, so a task failure does
      // not escape the job.
      Sudo.execute(this::executeAsSystem);
    }
    catch(Throwable ex)
    {
      LOGGER.error("Could not process task " + task.getId() + " as system user", ex);
    }
    finally
    {
      // always remove the task from the execution queue
      executor.removeSystemTask(task);
    }
  }
  
  private void executeAsSystem()
  {
    // The loader comes from the manager's provider for the task's application, so classes of that
    // application resolve while the process runs.
    final ClassLoader classLoader = executor.getContextClassLoaderOf(task);
    new ThreadContextClassLoaderContext(classLoader).runInContext(this::executeWithCcl);
  }
  
  @SneakyThrows
  private void executeWithCcl()
  {
    var processModelVersion = task.getProcessModelVersion();
    // Checked again at run time because the version may have changed state between queueing and
    // this job running.
    var pmvForSystemTaskIsActive = processModelVersion.getInheritedActivityState() == ActivityState.ACTIVE;
    if (!pmvForSystemTaskIsActive)
    {
      // do not execute stopped or failed activities!
      return;
    }
    var hasError = processModelVersion.getActivityOperationState() == ActivityOperationState.ERROR;
    if (hasError)
    {
      // do not execute activities with errors
      return;
    }
    // The system user session of the task's own application is used, so the resume and any later
    // fail or destroy calls run in that security context.
    ISession session = task.getApplication().getSecurityContext().sessions().systemUser();
    IWorkflowSession workflowSession = IWorkflowSession.of(session);
    var resumedTask = workflowSession.resumeTask(task.getId());
    if (resumedTask == null)
    {
      // The task cannot be resumed anymore.
      return;
    }
    // Created before the span so the failure handling below can read a failure behaviour that the
    // process stored in the response parameters.
    IResponse response = ResponseFactory.createResponse();
    // The span covers the engine call and the failure handling, and its result is only set on
    // failure.
    try (var span = Span.open(() -> new SystemTaskSpan(task)))
    {
      try
      {
        executeProcess(resumedTask, workflowSession, response);
        // If the engine returns and the task is still RESUMED, this is treated like any other
        // failure and goes through the failure behaviour instead of leaving the task resumed.
        var stillResumed = (resumedTask.getState() == TaskState.RESUMED);
        if (stillResumed)
        {
          throw new Exception("Task is still in state resumed");
        }
      }
      catch(Throwable ex)
      {
        // Example: if the process put DESTROY_TASK under the enum's class name in the response,
        // the task is destroyed; with no such parameter the configured default applies.
        SystemTaskFailureBehaviour behaviour =
                getFailureBehaviour(response);
        span.result(new SystemTaskSpan.Result(ex, behaviour));
        switch (behaviour)
        {
          case FAIL_TASK_DO_RETRY:
            LOGGER.error("Could not execute task {0} as system user. "
                    + "The system will try to execute the task again after a timeout.", ex, task.getId());
            // The true flag asks for a retry after a timeout; the fail message is the exception
            // text, or its class name if there is none.
            workflowSession.failTask(resumedTask, getFailMessage(ex), true);
            break;
          case FAIL_TASK_DO_NOT_RETRY:
            LOGGER.error("Could not execute task {0} as system user. "
                    + "The system will not try to execute the task again until it is reset to state SUSPENDED manually.", ex, task.getId());
            workflowSession.failTask(resumedTask, getFailMessage(ex), false);
            break;
          case DESTROY_TASK:
            LOGGER.error("Could not execute task {0} as system user. The system will destroy the task.", ex, task.getId());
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
  
  /**
   * The workflow session is passed as the ISession, so the request runs in the system user's
   * workflow session.
   */
  private void executeProcess(ITask resumedTask, ISession session, IResponse response) 
          throws ServiceException, RequestException
  {
    IWorkflowProcessModelVersion pmv = resumedTask.getProcessModelVersion();
    IBpmEngine bpmEngine = executor.getBpmEngine(pmv);
    IRequest request = createResumeRequest(resumedTask, session);
    bpmEngine.handleRequest(request, response);
  }

  /**
   * Builds a root process request at the task's own request path with no extra parameters.
   */
  private static IRequest createResumeRequest(ITask task, ISession session)
  {
    return RequestFactory.createRootProcessRequest(
            task.getProcessModelVersion(),
            task.getRequestPath(),
            Map.of(),
            task,
            session, false);
  }
  
  /**
   * Uses the response parameter keyed by the enum's class name, and falls back to the manager
   * default if that parameter is absent or of another type.
   */
  ch.veltavan.ivy.workflow.SystemTaskFailureBehaviour getFailureBehaviour(IResponse response) 
  {
    Object behaviour = response.getParameter(SystemTaskFailureBehaviour.class.getName());
    if (behaviour instanceof SystemTaskFailureBehaviour)
    {
      return (SystemTaskFailureBehaviour) behaviour;
    }
    return executor.getDefaultTaskFailureBehaviour();
  }
  
  /**
   * Example: an exception created without a message, such as new IllegalStateException(), yields
   * "IllegalStateException".
   */
  private static String getFailMessage(Throwable error)
  {
    if(error.getMessage() != null) {
      return error.getMessage();
    }
    return error.getClass().getSimpleName();
  }
}
