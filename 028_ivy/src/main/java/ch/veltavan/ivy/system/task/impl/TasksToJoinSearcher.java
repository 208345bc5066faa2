/*
 * Hourly job that runs only on the master cluster node. For each security context it asks the
 * system-user workflow session for groups of tasks whose join should be retried, and sends each
 * group as a join request to the BPM engine of the first task's process model version. The session
 * call repeats until it returns an empty list. A failing group is logged with its element, version
 * and application, and the loop goes on; any other exception ends the run and is logged.
 */
package ch.veltavan.ivy.system.task.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.log.Logger;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

class TasksToJoinSearcher
{

  private static final Logger LOGGER = Logger.getPackageLogger(SystemTasksSearcher.class);
  /**
   * Delay measured from the end of one run to the start of the next.
   */
  private static final Duration PERIOD = Duration.ofHours(1);
  private final SystemTaskExecutorManager systemTaskExecutorManager;
  private final IJob job = IJob.create("Search tasks to join")
      .description("Searches tasks that needs to join and joins them")
      .run(this::execute)
      .toJob();

  TasksToJoinSearcher(SystemTaskExecutorManager systemTaskExecutorManager)
  {
    this.systemTaskExecutorManager = systemTaskExecutorManager;
  }

  void start()
  {
    job.schedule().withDelay(PERIOD).between().endToStart();
  }

  void stop()
  {
    job.cancel();
  }

  void execute()
  {
    try
    {
      boolean masterClusterNode = systemTaskExecutorManager.isMasterClusterNode();
      if (!masterClusterNode)
      {
        //we want to retry to join tasks only on the master node!
        return;
      }
      // Each context gets its own system user workflow session, which SessionContext makes current
      // while its tasks are joined.
      for (ISecurityContext securtiyContext : systemTaskExecutorManager.securityContexts())
      {
        ISession session = securtiyContext.sessions().systemUser();
        IWorkflowSession workflowSession = IWorkflowSession.of(session);
        new SessionContext(workflowSession)
                .executeInContext(() -> joinTasks(workflowSession));
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Error during retry of joining tasks", ex);
    }
  }

  private void joinTasks(IWorkflowSession workflowSession)
  {
    // The loop ends only when the session returns an empty list, and each returned list is handled
    // as one join group.
    List<ITask> tasksToJoin = workflowSession.retryJoiningTasksOnFirstJoinableTaskElement();
    while (!tasksToJoin.isEmpty())
    {
      joinTasks(workflowSession, tasksToJoin);
      tasksToJoin = workflowSession.retryJoiningTasksOnFirstJoinableTaskElement();
    }
  }

  private void joinTasks(IWorkflowSession workflowSession, List<ITask> tasksToJoin)
  {
    // The first task sets the version, engine and join request path for the whole group; the while
    // condition ensures the list is non-empty.
    ITask firstTask = tasksToJoin.iterator().next();
    try
    {
      IProcessModelVersion pmv = firstTask.getProcessModelVersion();
      IBpmEngine bpmEngine = systemTaskExecutorManager.getBpmEngine(pmv);
      IRequest request = createReJoinRequest(workflowSession, tasksToJoin);
      // The response is not inspected afterwards, so engine errors surface only as exceptions.
      IResponse response = ResponseFactory.createRootResponse();
      bpmEngine.handleRequest(request, response);
    }
    catch (Exception ex)
    {
      // Details are gathered only when ERROR logging is enabled, since the lookups themselves can
      // throw PersistencyException.
      if(LOGGER.isEnabledFor(Level.ERROR))
      {
        String pid = "?";
        String pmv = "?";
        String app = "?";
        // A lookup that fails leaves "?" in its place, so the join error is still logged.
        try
        {
          pid = firstTask.getEnd().getTaskElement().getProcessElementId();
          pmv = firstTask.getProcessModelVersion().getVersionName();
          app = firstTask.getApplication().getName();
        }
        catch(PersistencyException e)
        {
          // ignore
        }
        LOGGER.error("Failed to retry joining the tasks ''{0}'' on task element ''{1}'' of pmv ''{2}'' of application ''{3}''", ex, tasksToJoin, pid, pmv, app);
      }
    }
  }

  private IRequest createReJoinRequest(IWorkflowSession workflowSession, List<ITask> tasksToJoin)
  {
    Map<String, Object> parameters = new HashMap<>();
    // The whole group is passed under the RETRY_JOINING_TASKS parameter, and the request targets
    // the join path of the first task's end.
    parameters.put("RETRY_JOINING_TASKS", tasksToJoin);
    ITask firstTask = tasksToJoin.get(0);
    return RequestFactory.createRootProcessRequest(
            firstTask.getProcessModelVersion(),
            firstTask.getEnd().getJoinRequestPath(),
            parameters,
            firstTask,
            workflowSession
    );
  }

}
