/*
 * Runs system tasks as a singleton lifecycle manager that depends on the BPM engine manager. A
 * workflow listener and a periodic search feed tasks into a shared set. Each newly added task gets
 * a one-off SystemTaskJob, which removes the task again when it finishes. A second job retries
 * pending joins hourly. The set doubles as a monitor: executeSystemTasks runs a search on the
 * caller's thread and then waits until the set is empty. The default failure behaviour is
 * refreshed through a configuration binding and read by the jobs.
 */
package ch.veltavan.ivy.system.task.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.lifecycle.IAsyncStarting;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.system.task.ISystemTaskExecutorManager;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.SystemTaskFailureBehaviour;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

@Singleton
@SuppressWarnings("restriction")
public class SystemTaskExecutorManager extends AbstractManager implements ISystemTaskExecutorManager, IAsyncStarting
{
  private final static String FAILURE_BEHAVIOUR_CONFIG_KEY = "SystemTask.Failure.Behaviour";
  /**
   * 3,600,000 ms is one hour, used as the fixed delay between runs of the join search.
   */
  private static final long SEARCH_TASK_TO_JOIN_PERIOD = 3600000L;
  private final IWorkflowManager workflowManager;
  private final IBpmEngineManager bpmEngineManager;
  private final ISecurityManager securityManager;
  /**
   * Holds tasks whose SystemTaskJob has been submitted but has not yet finished. Every access
   * synchronizes on the set itself, and it relies on ITask equality to recognise repeats.
   */
  private final Set<ITask> tasksToExecute = new HashSet<>();
  private final IJobManager jobManager;
  private SystemTaskWorkflowListener workflowListener;
  private final SearchSystemTasksJob searchSystemTasksJob = new SearchSystemTasksJob(this);
  private final IJob searchTasksToJoinJob = new SearchTasksToJoinJob(this);
  private final ISecurityContextRepository securityContexts;
  /**
   * Volatile because the configuration callback writes it and job threads read it. It stays null
   * until reloadFailureBehaviour first runs.
   */
  private volatile SystemTaskFailureBehaviour defaultFailureBehaviour;
  private final IvyWebAppClassLoaderProvider classLoaderProvider;
  
  @Inject
  public SystemTaskExecutorManager(
          IWorkflowManager workflowManager,
          IBpmEngineManager bpmEngineManager,
          ISecurityManager securityManager,
          IJobManager jobManager,
          ISecurityContextRepository securityContexts,
          IvyWebAppClassLoaderProvider classLoaderProvider)
  {
    this.workflowManager = workflowManager;
    this.bpmEngineManager = bpmEngineManager;
    this.jobManager = jobManager;
    this.securityManager = securityManager;
    this.securityContexts = securityContexts;
    this.classLoaderProvider = classLoaderProvider;
  }

  @Override
  public Class<? extends ILifecycle> dependsOn()
  {
    return IBpmEngineManager.class;
  }

  void addSystemTask(ITask task)
  {
    // Only a task that was not yet in the set gets a job, so offering the same task twice before
    // its job ends starts one job. The job is submitted after the lock is released.
    boolean startJob = false;
    synchronized (tasksToExecute)
    {
      if ( !tasksToExecute.contains(task))
      {
        tasksToExecute.add(task);
        startJob = true;
      }
    }    
    if (startJob)
    {
      startTaskAsSystemUserJob(task);      
    }
  }

  private void startTaskAsSystemUserJob(ITask task)
  {
    jobManager.executeOnce(new SystemTaskJob(this, task));
  }

  void removeSystemTask(ITask task)
  {
    synchronized (tasksToExecute)
    {
      tasksToExecute.remove(task);
      // Waking waiters only when the set becomes empty matches the condition executeSystemTasks
      // waits for.
      if (tasksToExecute.isEmpty())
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
  public void doStart(SubMonitor monitor) throws Exception
  {
    // The listener gets a reference to this manager. It is kept in a field so doStop can
    // unregister the same instance.
    workflowListener = new SystemTaskWorkflowListener(this, workflowManager);
    workflowManager.addWorkflowListener(workflowListener);
    searchSystemTasksJob.start();
    jobManager.executePeriodicallyWithFixedDelay(searchTasksToJoinJob,
            SEARCH_TASK_TO_JOIN_PERIOD);
    bindSystemTaskFailureBehaviourConfig();
  }

  private void bindSystemTaskFailureBehaviourConfig()
  {
    IConfiguration.instance()
            .bind(FAILURE_BEHAVIOUR_CONFIG_KEY)
            .to(behaviour -> reloadFailureBehaviour());
  }

  private void reloadFailureBehaviour()
  {
    // The callback's argument is ignored, and the value is re-read with its default from
    // configuration.
    defaultFailureBehaviour = (SystemTaskFailureBehaviour)IConfiguration.instance().getOrDefault(FAILURE_BEHAVIOUR_CONFIG_KEY, SystemTaskFailureBehaviour.class);
  }
  
  @Override
  public void doStop(SubMonitor monitor) throws Exception
  {
    // Stops both periodic jobs before removing the listener, reversing doStart. The configuration
    // bindings are not released here.
    searchSystemTasksJob.stop();
    jobManager.cancelJob(searchTasksToJoinJob);
    workflowManager.removeWorkflowListener(workflowListener);
    workflowListener = null;
  }

  ISecurityManager getSecurityManager()
  {
    return this.securityManager;
  }
  
  List<ISecurityContext> securityContexts()
  {
    // The cast assumes every context implements ISecurityContextInternal. Stream.toList returns an
    // unmodifiable list.
    return securityContexts.all().stream()
            .filter(s -> !((ISecurityContextInternal)s).isSystem())
            .toList();
  }

  IWorkflowManager getWorkflowManager()
  {
    return workflowManager;
  }

  boolean isMasterClusterNode()
  {
    return IClusterManager.instance().getLocalClusterNode().isMaster();
  }

  @Override
  public void executeSystemTasks()
  {
    // The search runs synchronously, but the tasks it finds run as separate jobs, so the method
    // must then wait for them.
    searchSystemTasksJob.execute();
    synchronized (tasksToExecute)
    {
      // The loop re-checks after each wake-up, so spurious wake-ups are harmless. Tasks queued
      // from any source delay the return. An interrupt restores the thread's flag and returns
      // without waiting further.
      while ( !tasksToExecute.isEmpty())
      {
        try
        {
          tasksToExecute.wait();
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  @Override
  public void retryToJoinTasks()
  {
    // Runs on the caller's thread and still does nothing unless this node is master.
    searchTasksToJoinJob.execute();
  }

  IJobManager getJobManager()
  {
    return jobManager;
  }

  SystemTaskFailureBehaviour getDefaultTaskFailureBehaviour()
  {
    return defaultFailureBehaviour;
  }
  
  @Override
  public ClassLoader getContextClassLoaderOf(ITask task)
  {
    // The loader is chosen per application of the task, and SystemTaskJob installs it as the
    // thread context class loader.
    return classLoaderProvider.get(task.getApplication());
  }
}
