/*
 * Singleton manager, started after the BPM engine manager, that collects suspended system-user
 * tasks and runs each through its own SystemTaskExecutor job. Tasks arrive from a workflow
 * listener on change events and from a periodic searcher. Both call addSystemTask, which starts a
 * job only for a task not already in the shared set. Each executor removes its task when done, and
 * executeSystemTasks blocks until the set is empty. The manager also schedules the tasks-to-join
 * searcher and keeps the default failure behaviour in line with configuration.
 */
package ch.veltavan.ivy.system.task.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.system.task.ISystemTaskExecutorManager;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.SystemTaskFailureBehaviour;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Process system tasks as system user if the following conditions for executing a task
 * are fulfilled:
 * task is suspended and
 * responsible must be system and
 * the process model version of the task must be active
 *
 */
@Singleton
@StartAfter(IBpmEngineManager.class)
public class SystemTaskExecutorManager extends AbstractManager implements ISystemTaskExecutorManager
{
  /**
   * Configuration key for the default failure behaviour, used when a process does not set one in
   * the response.
   */
  private static final String FAILURE_BEHAVIOUR_CONFIG_KEY = "SystemTask.Failure.Behaviour";
  /**
   * Holds tasks that are queued or running. It is guarded by its own monitor, which also serves
   * the wait and notify in executeSystemTasks. Duplicate detection relies on ITask equality and
   * hashing.
   */
  private final Set<ITask> tasksToExecute = new HashSet<>();
  private final IBpmEngineManager bpmEngineManager;
  private final WorkflowManager workflowManager;
  private final ISecurityManager securityManager;
  /**
   * Created in doStart and cleared in doStop, so it is null while the manager is stopped.
   */
  private SystemTaskWorkflowListener workflowListener;
  private final SystemTasksSearcher searchSystemTasksJob = new SystemTasksSearcher(this);
  private final TasksToJoinSearcher searchTasksToJoinJob = new TasksToJoinSearcher(this);
  /**
   * Volatile because configuration callbacks write it while executor job threads read it; it stays
   * null until reloadFailureBehaviour first runs.
   */
  private volatile SystemTaskFailureBehaviour defaultFailureBehaviour;
  private final IvyWebAppClassLoaderProvider classLoaderProvider;

  @Inject
  public SystemTaskExecutorManager(WorkflowManager workflowManager,
          IBpmEngineManager bpmEngineManager,
          ISecurityManager securityManager,
          IvyWebAppClassLoaderProvider classLoaderProvider)
  {
    this.workflowManager = workflowManager;
    this.bpmEngineManager = bpmEngineManager;
    this.securityManager = securityManager;
    this.classLoaderProvider = classLoaderProvider;
  }
  
  void addSystemTask(ITask task)
  {
    // Check and add happen under the lock, but the job starts outside it. Example: two events for
    // the same suspended task start one job, because the second call finds the task already in the
    // set.
    boolean startJob = false;
    synchronized(tasksToExecute)
    {
      if(!tasksToExecute.contains(task))
      {
        tasksToExecute.add(task);
        startJob = true;
      }
    }
    
    if(startJob)
    {
      startTaskAsSystemUserJob(task);
    }
  }
  
  private void startTaskAsSystemUserJob(ITask task)
  {
    new SystemTaskExecutor(this, task).start();
  }
  
  /**
   * Called from the executor's finally block. Waiters are notified only when the set becomes
   * empty, because that is the condition executeSystemTasks waits for.
   */
  void removeSystemTask(ITask task)
  {
    synchronized (tasksToExecute)
    {
      tasksToExecute.remove(task);
      if(tasksToExecute.isEmpty())
      {
        tasksToExecute.notifyAll();
      }
    }
  }
  
  IBpmEngine getBpmEngine(IProcessModelVersion pmv)
  {
    return bpmEngineManager.getBpmEngine(pmv);
  }

  @Override
  public String getName()
  {
    return "System Task Executor Manager";
  }

  @Override
  public void doStart()
  {
    // A new listener is made on each start; doStop removes this same instance.
    workflowListener = new SystemTaskWorkflowListener(this, workflowManager);
    workflowManager.addWorkflowListener(workflowListener);
    searchSystemTasksJob.start();
    searchTasksToJoinJob.start();
    
    bindSystemTaskFailureBehaviourConfig();
  }
  
  private void bindSystemTaskFailureBehaviourConfig()
  {
    // The callback ignores the passed value and rereads the key, converted to the enum.
    IConfiguration.instance().bind(FAILURE_BEHAVIOUR_CONFIG_KEY)
    .to(behaviour -> reloadFailureBehaviour());
  }
  
  private void reloadFailureBehaviour()
  {
    this.defaultFailureBehaviour = IConfiguration.instance()
            .getOrDefault(FAILURE_BEHAVIOUR_CONFIG_KEY, SystemTaskFailureBehaviour.class);
  }

  @Override
  public void doStop()
  {
    // Stops both periodic searches and detaches the listener. Jobs already started for queued
    // tasks are not cancelled here.
    searchSystemTasksJob.stop();
    searchTasksToJoinJob.stop();
    workflowManager.removeWorkflowListener(workflowListener);
    workflowListener = null;
  }

  ISecurityManager getSecurityManager()
  {
    return securityManager;
  }
  
  List<ISecurityContext> securityContexts()
  {
    return securityManager.securityContexts().all();
  }

  IWorkflowManager getWorkflowManager()
  {
    return workflowManager;
  }
  
  boolean isMasterClusterNode()
  {
    return IClusterManager.instance().getLocalClusterNode().isMaster();
  }

  /**
   * Runs one search on the calling thread, then waits until every queued task has been removed;
   * the loop re-checks after each wake-up. On interrupt it restores the flag and returns early,
   * possibly with tasks still queued.
   */
  public void executeSystemTasks()
  {
    searchSystemTasksJob.execute();
    synchronized (tasksToExecute)
    {
      while (!tasksToExecute.isEmpty())
      {
        try
        {
          tasksToExecute.wait();
        }
        catch (InterruptedException ex)
        {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  /**
   * Runs the join search once on the calling thread, outside its schedule.
   */
  public void retryToJoinTasks()
  {
    searchTasksToJoinJob.execute();
  }
  
  SystemTaskFailureBehaviour getDefaultTaskFailureBehaviour()
  {
    return defaultFailureBehaviour;
  }

  public ClassLoader getContextClassLoaderOf(ITask task)
  {
    return classLoaderProvider.get(task.getApplication());
  }
}
