/*
 * Runs background jobs on two pools. A scheduled pool handles delayed, periodic and cron runs, and
 * an immediate pool handles one-off runs. Scheduled entries live in scheduledJobs and one-off
 * futures in runOnceJobs, both keyed by the caller's IJob. A lifecycle state guards all work:
 * doStart moves STOPPED to STARTED, startJobs moves on to JOBS_RUNNING, stopJobs moves to
 * JOBS_STOPPED and doStop returns to STOPPED. The scheduling calls do nothing while stopped. Every
 * submitted task calls back into execute(Job), which holds runs back until jobs are started,
 * counts running jobs and wraps each run in a trace span and the registered execution contexts.
 */
package ch.veltavan.ivy.job.impl;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.job.JobManagerListener;
import ch.veltavan.ivy.job.Schedule;
import ch.veltavan.ivy.job.ScheduleInfo;
import ch.veltavan.ivy.job.cron.CronExpression;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.ExecutionContextContainer;
import ch.veltavan.util.context.IExecutionContext;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MCollections;
import com.axonivy.jmx.MCompositionReference;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import jakarta.inject.Singleton;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

@Singleton
@MBean(value="ivy Engine:type=Job Manager", description="Provides information about background jobs")
public class JobManager extends AbstractManager implements IJobManager
{
  private static final Logger LOGGER = Logger.getPackageLogger(JobManager.class);

  /**
   * Runs delayed, periodic and cron executions; its thread pool exists only between doStart and
   * doStop.
   */
  @MCompositionReference
  private final ScheduledJobExecutor scheduledJobExecutor = new ScheduledJobExecutor();
  
  /**
   * Runs the one-off executions submitted by the executeOnce methods.
   */
  @MCompositionReference
  private final ImmediateJobExecutor immediateJobExecutor = new ImmediateJobExecutor();
  
  @Override
  public ExecutorService immediateJobExecutorService()
  {
    return immediateJobExecutor.executorService();
  }
  
  /**
   * Keyed by the caller's IJob, so a job has at most one entry here; a new periodic or cron
   * schedule cancels and replaces the earlier one.
   */
  private final Map<IJob, ScheduledJob> scheduledJobs = MCollections.managedMap(new ConcurrentHashMap<>());
  /**
   * Futures of one-off runs, keyed by job; finished entries are pruned only on the next submit,
   * and a new submit for the same job overwrites the earlier future.
   */
  private final Map<IJob, Future<?>> runOnceJobs = new ConcurrentHashMap<>();
  private final ExecutionContextContainer executionContexts = new ExecutionContextContainer();
  /**
   * Guarded by this object's monitor: incremented in execute(Job) before a run, decremented after
   * it, and read by waitUntilNoJobsAreRunning.
   */
  private int runningJobs = 0;
  @MInclude
  private final OperationExecutionCounter jobExecutions = new OperationExecutionCounter("jobExecutions", "Number of job executions", 
          "execute", "job");
  @MInclude
  private final EventCounter errors = new EventCounter("errors", "Number of errors while executing jobs");
  private final List<JobManagerListener> listeners = new CopyOnWriteArrayList<>();
  /**
   * Read and written only under this object's monitor; every change is followed by notifyAll so
   * that threads blocked in execute(Job) re-check it.
   */
  private State state = State.STOPPED;
  
  @Override
  public void addListener(JobManagerListener listener)
  {
    this.listeners.add(listener);
  }

  @Override
  public Schedule schedule(IJob job)
  {
    return new Schedule(this, job);
  }

  @Override
  public synchronized void executeOnce(IJob job)
  {
    if (isStopped())
    {
      return;
    }
    // Drops completed futures first so runOnceJobs does not keep growing with finished runs.
    cleanUpRunOnceJobs();
    Future<?> future = immediateJobExecutor.submit(new Job(this, job));
    this.runOnceJobs.put(job, future);
  }

  @Override
  public synchronized void executeOnceWithFixedDelay(IJob job, Duration delay)
  {
    if (isStopped())
    {
      return;
    }
    cleanUpRunOnceJobs();
    // Runs once on the scheduled pool after the delay, but it is tracked as a one-off run so that
    // cancelJob and the stop path can cancel it.
    var future = scheduledJobExecutor.schedule(new Job(this, job), delay);
    runOnceJobs.put(job, future);
  }
  
  /**
   * Used by ScheduledJob.schedule for an extra run of an already scheduled job. The future is
   * stored under the wrapped IJob, so cancelJob on that job cancels both the schedule and this
   * run.
   */
  synchronized void executeOnce(ScheduledJob job)
  {
    if (isStopped())
    {
      return;
    }    
    cleanUpRunOnceJobs();
    Future<?> future = immediateJobExecutor.submit(job);
    this.runOnceJobs.put(job.getJob(), future);
  }

  private void cleanUpRunOnceJobs()
  {
    // Removing entries during iteration is allowed because ConcurrentHashMap iterators are weakly
    // consistent.
    for (Map.Entry<IJob, Future<?>> entry : runOnceJobs.entrySet())
    {
      var future = entry.getValue();
      if (future.isDone())
      {
        var j = entry.getKey();
        runOnceJobs.remove(j);
      }
    }
  }

  @Override
  public void executePeriodicallyWithFixedDelay(IJob job, Duration delay)
  {
    schedulePeriodicalExecution(job, delay, false);
  }

  @Override
  public void executePeriodicallyAtFixedRate(IJob job, Duration delay)
  {
    schedulePeriodicalExecution(job, delay, true);
  }
  
  private synchronized void schedulePeriodicalExecution(IJob job, Duration delay, boolean runAtFixedRate)
  {
    // Cancelling first means switching a job from fixed delay to fixed rate leaves only the new
    // schedule; this also happens when the manager is stopped.
    cancelPendingScheduledExecutions(job);
    scheduleNewPeriodicalExecutionWithDelay(runAtFixedRate, delay, job);
  }

  @Override
  public synchronized void executeDaily(IJob job, LocalTime localTime)
  {
    executeCron(job, CronExpression.dailyAt(localTime));
  }

  @Override
  public synchronized void executeCron(IJob job, CronExpression cron)
  {
    // The old schedule is dropped even in a stopped state, so this call still unschedules the job
    // then.
    cancelPendingScheduledExecutions(job);
    if (isStopped())
    {
      return;
    }
    scheduleCron(job, cron);
  }
  
  /**
   * Cancels the current future of this CronJob and schedules its next run. The same instance stays
   * registered, because neither step touches scheduledJobs.
   */
  public synchronized void rescheduleCron(CronJob job)
  {
    cancelExecutions(job);
    if (isStopped())
    {
      return;
    }
    scheduleCron(job);
  }

  private void scheduleCron(IJob job, CronExpression cron)
  {
    var cronJob = new CronJob(this, job, cron);
    scheduleCron(cronJob);
    // Registered under the wrapped IJob, so lookups and cancelJob work with the caller's job
    // rather than the CronJob wrapper.
    this.scheduledJobs.put(cronJob.getJob(), cronJob);
  }

  private void scheduleCron(CronJob cronJob)
  {
    var initDelay = cronJob.timeToNextExecution();
    // A one-shot delayed task, not a periodic one; the delay is the time until the cron expression
    // next matches.
    var future = scheduledJobExecutor.schedule(cronJob, initDelay);
    cronJob.setFuture(future);
    log("Scheduling "+cronJob);
  }
  
  private synchronized void scheduleNewPeriodicalExecutionWithDelay(boolean atFixedRate, Duration delay, IJob job)
  {
    if (isStopped())
    {
      return;
    }
    
    var periodicalJob = new PeriodicalJob(this, job, atFixedRate, delay);
    ScheduledFuture<?> future;
    if (atFixedRate)
    {
      // The initial delay equals the period, so a 5 minute delay first runs after 5 minutes and
      // then every 5 minutes.
      future = scheduledJobExecutor.scheduleAtFixedRate(periodicalJob, delay, delay);
    }
    else
    {
      future = scheduledJobExecutor.scheduleWithFixedDelay(periodicalJob, delay, delay);
    }
    periodicalJob.setFuture(future);
    scheduledJobs.put(job, periodicalJob);
    log("Scheduling "+periodicalJob);
  }

  /**
   * STARTED and JOBS_RUNNING both accept new schedules; runs that fire in STARTED are held in
   * execute(Job) until startJobs.
   */
  private boolean isStopped()
  {
    return ((state == State.JOBS_STOPPED) || (state == State.STOPPED));
  }
  
  private synchronized void cancelRunOnceJobs(IJob job)
  {
    Future<?> future = runOnceJobs.remove(job);
    if (future != null)
    {
      // Passing true interrupts the run if it is already executing.
      future.cancel(true);
      log("Cancel "+job);
    }
  }

  private synchronized void cancelPendingScheduledExecutions(IJob job)
  {
    // Removing the entry first makes a repeated cancel for the same job a no-op.
    ScheduledJob scheduledJob = scheduledJobs.remove(job);
    if (scheduledJob != null)
    {
      cancelExecutions(scheduledJob);
    }
  }
  
  private synchronized void cancelExecutions(ScheduledJob scheduledJob)
  {
    scheduledJob.cancelFuture();
    // Removes cancelled tasks from the executor queue now, instead of leaving them queued until
    // their delay elapses.
    scheduledJobExecutor.purge(); 
    
    log("Removed "+scheduledJob);
  }

  @Override
  public String getName()
  {
    return "Job Manager";
  }
  
  @Override
  protected synchronized void doStart()
  {
    // Only a fully stopped manager can start, so a second start without a stop throws.
    if (state != State.STOPPED) 
    {
      throw new IllegalStateException("Cannot start job manager in state "+state);
    }
    scheduledJobExecutor.start();
    immediateJobExecutor.start();
    state = State.STARTED;
    this.notifyAll();
  }

  @Override
  protected synchronized void doStop()
  {
    disposeAndCancelJobs();
    
    immediateJobExecutor.stop();
    scheduledJobExecutor.stop();
    
    scheduledJobs.clear();
    // Listeners are discarded, so they must be registered again after a restart.
    listeners.clear();

    synchronized (this)
    {
      state = State.STOPPED;
      notifyAll();
    }
  }
  
  @Override
  public void startJobs()
  {
    synchronized (this)
    {
      // Any state other than STARTED leaves this call without effect; notifyAll releases runs
      // blocked in execute(Job).
      if (state == State.STARTED)
      {
        state = State.JOBS_RUNNING;
        this.notifyAll();
      }
    }
  }

  @Override
  public void stopJobs(Duration timeout)
  {
    // Cancelling and shutdown happen under the monitor, but the wait happens outside it. Finishing
    // jobs must take the same monitor in execute's finally block, so waiting inside it would stall
    // them.
    boolean waitTillJobsAreStopped = false;
    synchronized(this)
    {
      if (state != State.STOPPED)
      {
        disposeAndCancelJobs();
        
        immediateJobExecutor.stopJobs();
        scheduledJobExecutor.stopJobs();
        
        // Threads waiting in execute(Job) wake up, see JOBS_STOPPED and return without running
        // their job.
        state = State.JOBS_STOPPED;
        notifyAll();
        waitTillJobsAreStopped = true;
      }
    }
    if (waitTillJobsAreStopped)
    {
      waitTillJobsAreStopped(timeout);
    }
  }

  private void disposeAndCancelJobs()
  {
    // Copied to an array first because cancelPendingScheduledExecutions removes entries from this
    // same map.
    for (Job job : scheduledJobs.values().toArray(Job[]::new))
    {
      cancelPendingScheduledExecutions(job.getJob());
    }
    
    for (IJob job : runOnceJobs.keySet().toArray(IJob[]::new))
    {
      cancelRunOnceJobs(job);
    }    
  }

  private void waitTillJobsAreStopped(Duration timeout)
  {
    var startTime = LocalDateTime.now();
    boolean terminated = immediateJobExecutor.waitTillJobsAreStopped(timeout);

    if (terminated)
    {
      // how long did we wait?
      var waitTime  = Duration.between(startTime, LocalDateTime.now());
      // Both pools share one timeout: for example, a 10 s timeout with 3 s spent on the immediate
      // pool leaves 7 s. If nothing is left, terminated stays true and the scheduled pool is not
      // waited on.
      var remainingWaitTime = timeout.minus(waitTime);
      if (!(remainingWaitTime.isNegative() || remainingWaitTime.isZero()))
      {
        terminated = scheduledJobExecutor.waitTillJobsAreStopped(remainingWaitTime);
      }
    }
    
    if (!terminated)
    {
      LOGGER.warn("Timeout while trying to stop background jobs");
    }
  }
  
  /**
   * Blocks while the manager is STARTED, and an interrupt ends the wait without running it. The job runs
   * only in JOBS_RUNNING, otherwise the call returns without running it.
   */
  void execute(Job job) throws Exception
  {
    synchronized(this) 
    {
      while(state == State.STARTED)
      {
        try
        {
          wait();
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
          return;
        }
      }
      
      if (state != State.JOBS_RUNNING)
      {
        return;
      }

      // Counted inside the monitor so waitUntilNoJobsAreRunning sees this run before it starts.
      runningJobs++;
    }
    
    // try-with-resources closes the span whether the job returns or throws; JobSpan takes its name
    // and attributes from the Job wrapper.
    try (Span<Void> span = Span.open(() -> new JobSpan(job)))
    {
      execute(span, job.getJob());
    }
  }
      
  private void execute(Span<Void> span, IJob job) throws Exception
  {
    // Runs the job through the registered execution contexts. On failure, the error goes to the
    // span and the error counter and is then rethrown to the caller.
    var watch = jobExecutions.start();
    try
    {
      executionContexts.callInContext(() ->
      {
        log("Executing "+job.getName());
        job.execute();
        return null;
      });
    }
    catch (Exception ex)
    {
      span.error(ex);
      errors.increase();;
      throw ex;
    }
    finally
    {
      // On both success and failure, the decrement and notifyAll wake waitUntilNoJobsAreRunning,
      // and the timer is stopped.
      synchronized (this)
      {
        runningJobs--;
        watch.stop();
        notifyAll();
      }
    }
  }
  
  @Override
  public void addJobExecutionContext(IExecutionContext jobExecutionEnvironment)
  {
    executionContexts.addExecutionContext(jobExecutionEnvironment);
  }
  
  @Override
  public void removeJobExecutionContext(IExecutionContext jobExecutionEnvironment)
  {
    executionContexts.removeExecutionContext(jobExecutionEnvironment);
  }

  @Override
  public void cancelJob(IJob job)
  {
    // A null job is ignored rather than looked up.
    if (job == null)
    {
      return;
    }
    cancelPendingScheduledExecutions(job);
    cancelRunOnceJobs(job);    
  }
  
  @Override
  public IJob findScheduledJob(String name)
  {
    // Linear search by name: if several jobs share a name, any one of them may come back, and null
    // if none matches.
    return scheduledJobs.keySet().stream()
      .filter(job -> job.getName().equals(name))
      .findAny()
      .orElse(null); 
  }
  
  public ScheduledJob findScheduledJob(IJob job)
  {
    return scheduledJobs.get(job);
  }
  
  @Override
  public ScheduleInfo scheduleInfoFor(IJob job)
  {
    return findScheduledJob(job);
  }
  
  @Override
  public List<IJob> getScheduledJobs()
  {
    // Returns a copy, so callers can iterate while jobs are being scheduled or cancelled.
    return new ArrayList<>(scheduledJobs.keySet());
  }
  
  public List<IJob> getRunOnceJobs()
  {
    return new ArrayList<>(runOnceJobs.keySet());
  }

  public Map<Date, IJob> getPendingExecutionTimes()
  {
    // Keyed by Date, so when two jobs have an equal next time, the later put replaces the earlier
    // job.
    HashMap<Date, IJob> executionTimes = new HashMap<>();
    for(ScheduledJob job : scheduledJobs.values())
    {
      executionTimes.put(job.getNextExecutionTime(), job.getJob());
    }
    return executionTimes;
  }

  public Date getNextExecutionTime(IJob job)
  {
    var scheduledJob = scheduledJobs.get(job);
    if (scheduledJob == null)
    {
      // Null means the job has no periodic or cron schedule.
      return null;
    }
    return scheduledJob.getNextExecutionTime();
  }

  private void log(String message)
  {
    // Messages reach only the registered listeners, not LOGGER.
    listeners.forEach(listener -> listener.log(message));
  }
  
  public synchronized void waitUntilNoJobsAreRunning(long timeoutInMillis) throws InterruptedException
  {
    long waitStartTime = System.currentTimeMillis();
    // Waits in steps and subtracts the elapsed time after each wake-up: a 1000 ms budget woken
    // after 300 ms leaves 700 ms. The loop ends when no jobs run or the budget is spent, without
    // reporting which.
    while(runningJobs > 0 && timeoutInMillis > 0)
    {
      wait(timeoutInMillis);
      timeoutInMillis -= System.currentTimeMillis() - waitStartTime;
      waitStartTime = System.currentTimeMillis();
    }
  }
  
  /**
   * Trace description of one run: the name is prefixed with "Background Job", the kind is
   * INTERNAL, and the attributes come from the job's attrs, which subclasses extend.
   */
  private static final class JobSpan implements SpanInstance<Void>
  {
    private final Job job;

    private JobSpan(Job job)
    {
      this.job = job;
    }

    @Override
    public String name()
    {
      return "Background Job " + job.getName();
    }

    @Override
    public List<Attribute> attributes()
    {
      var attrs = new ArrayList<Attribute>();
      job.attrs(attrs);
      return attrs;
    }

    @Override
    public SpanInstance.Kind kind()
    {
      return SpanInstance.Kind.INTERNAL;
    }
  }
  
}
