/*
 * Finds suspended tasks whose activator is the system user in every non-system security context,
 * and passes those whose process model version is active to the manager, which starts one job per
 * task it has not already queued. start binds a configuration value to reschedule, which runs this
 * job at a fixed rate through the manager's job manager, and stop cancels it. A persistence
 * failure while reading aborts the whole pass and is only logged, so no task from that pass is
 * queued.
 */
package ch.veltavan.ivy.system.task.internal;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskProperty;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;

public class SearchSystemTasksJob implements IJob
{
  private final SystemTaskExecutorManager systemTaskExecutorManager;

  public SearchSystemTasksJob(SystemTaskExecutorManager systemTaskExecutorManager)
  {
    this.systemTaskExecutorManager = systemTaskExecutorManager;
  }

  @Override
  public void execute()
  {
    try
    {
      // readSystemTasks reads every context before anything is queued. Duplicate suppression
      // happens in addSystemTask, so a task that is still queued from an earlier pass does not get
      // a second job.
      for (ITask systemTask : readSystemTasks())
      {
        // Tasks of inactive process model versions are skipped here, and SystemTaskJob checks the
        // state again when it runs.
        if (systemTask.getProcessModelVersion().getInheritedActivityState() == ActivityState.ACTIVE)
        {
          systemTaskExecutorManager.addSystemTask(systemTask);
        }
      }
    }
    catch (PersistencyException ex)
    {
      Logger.getLogger(SearchSystemTasksJob.class).error("Could not read system tasks", ex);
    }
  }

  private List<ITask> readSystemTasks()
  {
    List<ITask> systemTasks = new ArrayList<ITask>();
    // The manager's list already leaves out system security contexts.
    for (ISecurityContext securityContext : systemTaskExecutorManager.securityContexts())
    {      
      ISession systemUserSession = securityContext.sessions().systemUser();
      IWorkflowSession wfSession = WorkflowNavigationUtil.getWorkflowSession(systemUserSession);
      // Matches only tasks whose activator is this context's system user, compared by security
      // member id.
      IPropertyFilter<TaskProperty> propertyFilter = wfSession.getWorkflowContext()
              .createTaskPropertyFilter(TaskProperty.ACTIVATOR_ID, RelationalOperator.EQUAL,
              systemUserSession.getSessionUser().getSecurityMemberId());
      // The state set restricts the result to SUSPENDED tasks.
      IQueryResult<ITask> findWorkTasks = wfSession.findWorkTasks(propertyFilter,
              null, 0, -1, false, EnumSet.of(TaskState.SUSPENDED));
      systemTasks.addAll(findWorkTasks.getResultList());
    }
    return systemTasks;
  }

  @Override
  public String getDescription()
  {
    return "Searches for system tasks and add them to the system task execution queue";
  }

  @Override
  public String getName()
  {
    return "Search system tasks";
  }
  
  void start()
  {
    // The configured value is in seconds. For example, 60 reaches reschedule and becomes 60 *
    // 1000L = 60000 ms.
    IConfiguration.instance().bind("SystemTask.SearchJob.Interval").toInt(this::reschedule);
  }

  private void reschedule(int interval)
  {
    // The long literal makes the multiplication long, so a large interval cannot overflow int.
    systemTaskExecutorManager.getJobManager().executePeriodicallyAtFixedRate(this, interval * 1000L);
  }
  
  void stop()
  {
    systemTaskExecutorManager.getJobManager().cancelJob(this);
  }
}
