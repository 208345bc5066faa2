/*
 * Periodic job that queries every security context for SUSPENDED tasks whose responsible is that
 * context's system user, and queues those whose process model version is active. Tasks already
 * queued, for example by the listener, are filtered by addSystemTask. The run interval comes from
 * configuration, and each change of the setting reschedules the job.
 */
package ch.veltavan.ivy.system.task.impl;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.TaskState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

class SystemTasksSearcher
{

  private final SystemTaskExecutorManager systemTaskExecutorManager;
  /**
   * One job is built at construction and reused; start only schedules it and stop cancels it.
   */
  private final IJob job = IJob.create("Search system tasks")
    .description("Searches for system tasks and add them to the system task execution queue")
    .run(this::execute)
    .toJob();

  SystemTasksSearcher(SystemTaskExecutorManager systemTaskExecutorManager)
  {
    this.systemTaskExecutorManager = systemTaskExecutorManager;
  }

  void execute()
  {
    try
    {
      // All contexts are read before any task is queued. A PersistencyException in any context
      // aborts the whole run and is only logged.
      List<ITask> systemTasks = readSystemTasks();
      for(ITask systemTask : systemTasks)
      {
        var isActive = systemTask.getProcessModelVersion().getInheritedActivityState() == ActivityState.ACTIVE;
        if (isActive)
        {
          systemTaskExecutorManager.addSystemTask(systemTask);
        }
      }
    }
    catch (PersistencyException ex)
    {
      Logger.getLogger(SystemTasksSearcher.class).error("Could not read system tasks", ex);
    }
  }

  private List<ITask> readSystemTasks()
  {
    ArrayList<ITask> systemTasks = new ArrayList<>();
    for (ISecurityContext securityContext : systemTaskExecutorManager.securityContexts())
    {
      var query =
              IWorkflowContext.of(securityContext)
      .getTaskQueryExecutor().createTaskQuery()
      .where().responsibleId().isEqual(securityContext.users().system().getSecurityMemberId())
      .and().state().isEqual(TaskState.SUSPENDED);
      List<ITask> tasks = query.executor().results();
      systemTasks.addAll(tasks);
    }
    return systemTasks;
  }

  void start()
  {
    // Each value of the interval setting, given in seconds, calls reschedule.
    IConfiguration.instance().bind("SystemTask.SearchJob.Interval")
      .toInt(this::reschedule);
  }
  
  private void reschedule(int interval)
  {
    // Example: an interval of 60 makes runs start 60 seconds apart.
    job.schedule().withDelay(Duration.ofSeconds(interval)).between().starts();
  }

  void stop()
  {
    job.cancel();
  }

  IJob getJob()
  {
    return job;
  }

}
