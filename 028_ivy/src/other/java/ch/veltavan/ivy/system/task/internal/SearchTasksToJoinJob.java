/*
 * Replays pending task joins, but only on the master cluster node. For each non-system security
 * context it asks the system user's workflow session for the next group of tasks waiting on a
 * joinable task element. It then sends a root process request carrying that group to the BPM
 * engine of the first task's process model version. The loop for a context ends only when the
 * session returns an empty list. A failed join is logged with task details and the loop continues.
 * Any other exception ends the whole pass and is logged once.
 */
package ch.veltavan.ivy.system.task.internal;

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
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Searches tasks in all security contexts, which have to be joined, and retries joining them.
 */
public class SearchTasksToJoinJob implements IJob
{
  private static final Logger LOGGER = Logger.getPackageLogger(SearchSystemTasksJob.class);

  private final SystemTaskExecutorManager fSystemTaskExecutorManager;

  public SearchTasksToJoinJob(SystemTaskExecutorManager systemTaskExecutorManager)
  {
    fSystemTaskExecutorManager = systemTaskExecutorManager;
  }

  @Override
  public String getName()
  {
    return "Search tasks to join";
  }

  @Override
  public String getDescription()
  {
    return "Searches tasks that needs to join and joins them";
  }

  @Override
  public void execute()
  {
    try
    {
      // Other nodes return at once, so joins are replayed only where the local node reports itself
      // as master.
      if (!fSystemTaskExecutorManager.isMasterClusterNode())
      {
        return;
      }

      for (ISecurityContext securityContext : fSystemTaskExecutorManager.securityContexts())
      {
        ISession session = securityContext.sessions().systemUser();
        IWorkflowSession workflowSession = WorkflowNavigationUtil.getWorkflowSession(session);
        // Each call yields the next group to replay. An empty list moves on to the next security
        // context.
        List<ITask> tasksToJoin = workflowSession.retryJoiningTasksOnFirstJoinableTaskElement();
        while ( !tasksToJoin.isEmpty())
        {
          joinTasks(workflowSession, tasksToJoin);
          tasksToJoin = workflowSession.retryJoiningTasksOnFirstJoinableTaskElement();
        }
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Error during retry of joining tasks", ex);
    }
  }

  private void joinTasks(IWorkflowSession workflowSession, List<ITask> tasksToJoin)
  {
    // The list is never empty here because execute only calls joinTasks inside the non-empty loop.
    ITask firstTask = tasksToJoin.iterator().next();
    try
    {
      IProcessModelVersion pmv = firstTask.getProcessModelVersion();
      IBpmEngine bpmEngine = fSystemTaskExecutorManager.getBpmEngine(pmv);

      IRequest request = createReJoinRequest(workflowSession, tasksToJoin);
      IResponse response = ResponseFactory.createRootResponse();
      // A fresh root response is used per group, and its content is not read afterwards.
      bpmEngine.handleRequest(request, response);
    }
    catch (Exception ex)
    {
      // Task details are collected only when ERROR logging is on, because reading them may hit
      // persistence.
      if (LOGGER.isEnabledFor(Level.ERROR))
      {
        String pid = "?";
        String pmv = "?";
        String app = "?";
        // The lookups run in order, so a PersistencyException on the first leaves pid, pmv and app
        // all as "?".
        try
        {
          pid = firstTask.getEnd().getTaskElement().getProcessElementId();
          pmv = firstTask.getProcessModelVersion().getVersionName();
          app = firstTask.getApplication().getName();
        }
        catch (PersistencyException ex1)
        {
          //ignore this case... 
        }
        // Arguments fill the placeholders in order: the task list, process element id, version
        // name, then application name.
        LOGGER.error("Failed to retry joining the tasks ''{0}'' on task element ''{1}'' of pmv ''{2}'' of application ''{3}''", ex, tasksToJoin, pid, pmv, app);
      }
    }
  }

  private IRequest createReJoinRequest(IWorkflowSession workflowSession, List<ITask> tasksToJoin)
  {
    Map<String, Object> parameters = new HashMap<String, Object>();
        // The whole group travels in one parameter, so the engine receives every task of the join
        // together.
        parameters.put("RETRY_JOINING_TASKS", tasksToJoin);
    ITask firstTask = tasksToJoin.get(0);
    // The first task supplies the process model version, the join request path of its end, and the
    // task the request runs for.
    IRequest request = RequestFactory.createRootProcessRequest(
        firstTask.getProcessModelVersion(),
        firstTask.getEnd().getJoinRequestPath(),
        parameters,
        firstTask,
        workflowSession);
    return request;
  }
}
