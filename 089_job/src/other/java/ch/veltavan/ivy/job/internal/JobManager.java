/*
 * Runs background jobs on two executors and tracks what it scheduled. One-off jobs go to the
 * immediate pool and are kept in runOnceJobs; delayed, periodic and daily jobs go to the scheduled
 * executor. Periodic and daily ones are kept in periodicalJobs, keyed by the caller's IJob, so a
 * new schedule for the same job replaces the old one. A state field guarded by this object's
 * monitor gates all of it: doStart, startJobs, stopJobs and doStop move it through STARTED,
 * JOBS_RUNNING, JOBS_STOPPED and STOPPED. execute holds fired jobs until jobs are running, then
 * counts, traces and runs them.
 */
package ch.veltavan.ivy.job.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.job.JobManagerListener;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.log.Logger;
import ch.veltavan.util.callable.ExecutionContextContainer;
import ch.veltavan.util.callable.IExecutionContext;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MCollections;
import com.axonivy.jmx.MCompositionReference;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Manages jobs: executing, cancelling
 * 
 */
@Singleton
@MBean(value = "ivy Engine:type=Job Manager", description = "Provides information about background jobs")
public class JobManager extends AbstractManager implements IJobManager {

  private static final Logger LOGGER = Logger.getPackageLogger(JobManager.class);

  @MCompositionReference
  private final ScheduledJobExecutor scheduledJobExecutor = new ScheduledJobExecutor();
  @MCompositionReference
  private final ImmediateJobExecutor immediateJobExecutor = new ImmediateJobExecutor();

  /**
   * Holds at most one PeriodicalJob per IJob. It is a concurrent map, so findScheduledJob,
   * getScheduledPeriodicalJobs and the next-time getters read it without taking the lock.
   */
  private final Map<IJob, PeriodicalJob> periodicalJobs = MCollections.managedMap(new ConcurrentHashMap<>());
  /**
   * Put replaces the value, so if the same IJob is submitted again, only the latest future stays
   * here and only that one can be cancelled through cancelJob.
   */
  private final Map<IJob, Future<?>> runOnceJobs = new ConcurrentHashMap<>();
  private final ExecutionContextContainer executionContexts = new ExecutionContextContainer();
  /**
   * Read and changed only while holding this object's monitor; waitUntilNoJobsAreRunning waits on
   * it.
   */
  private int runningJobs = 0;

  @MInclude
  private final OperationExecutionCounter jobExecutions =
          new OperationExecutionCounter("jobExecutions", "Number of job executions", "execute", "job");
  @MInclude
  private final EventCounter errors = new EventCounter("errors", "Number of errors while executing jobs");
  private final List<JobManagerListener> listeners = new CopyOnWriteArrayList<>();

  private State state = State.STOPPED;

  @Override
  public void addListener(JobManagerListener listener) {
    listeners.add(listener);
  }

  @Override
  public synchronized void executeOnce(IJob job) {
    // In JOBS_STOPPED or STOPPED the job is dropped without notice.
    if (isStopped()) {
      return;
    }

    // Remove executed jobs
    for (Map.Entry<IJob, Future<?>> entry : runOnceJobs.entrySet()) {
      Future<?> future = entry.getValue();
      if (future.isDone()) {
        IJob j = entry.getKey();
        runOnceJobs.remove(j);
      }
    }

    Future<?> future = immediateJobExecutor.submit(new Job(this, job));
    runOnceJobs.put(job, future);
  }

  @Override
  public synchronized void executeOnceWithFixedDelay(IJob job, long delay) {
    if (isStopped()) {
      return;
    }

    // This delayed one-off job is not recorded in runOnceJobs, so cancelJob cannot reach it. If it
    // fires after stopJobs, execute sees a state other than JOBS_RUNNING and skips it.
    scheduledJobExecutor.schedule(new Job(this, job), delay, TimeUnit.MILLISECONDS);
  }

  @Override
  public void executePeriodicallyWithFixedDelay(IJob job, long delay) {
    schedulePeriodicalExecution(job, delay, false);
  }

  @Override
  public void executePeriodicallyAtFixedRate(IJob job, long delay) {
    schedulePeriodicalExecution(job, delay, true);
  }

  private void schedulePeriodicalExecution(IJob job, long delay, boolean fixedRate) {
    cancelPendingPeriodicalExecutions(job);
    scheduleNewPeriodicalExecutionWithDelay(fixedRate, delay, job);
  }

  @Override
  public synchronized void executeDaily(IJob job, LocalTime localTime) {
    // The cancel happens before the state check, so calling this while stopped still removes an
    // earlier schedule for the job.
    cancelPendingPeriodicalExecutions(job);
    if (isStopped()) {
      return;
    }
    scheduleDaily(job, localTime);
  }

  public synchronized void rescheduleDaily(IJob job, LocalTime localTime) {
    // Uses get instead of remove because the put in scheduleDaily replaces the entry anyway.
    PeriodicalJob scheduledJob = periodicalJobs.get(job);
    if (scheduledJob != null) {
      cancelExecutions(scheduledJob);
    }
    if (isStopped()) {
      return;
    }
    scheduleDaily(job, localTime);
  }

  private void scheduleDaily(IJob job, LocalTime localTime) {
    // the starting time delay, needed to start the task at the given time of day
    long initTime = DailyJob.calculateDelayInSecondsUntilNext(localTime);
    PeriodicalJob periodicalJob = new DailyJob(this, job, localTime);
    // The task is scheduled once rather than every 24 hours. DailyJob reschedules itself after
    // each run, so the time of day is kept across daylight-saving changes.
    ScheduledFuture<?> future =
            scheduledJobExecutor.schedule(periodicalJob, initTime, TimeUnit.SECONDS);
    // The future is set after scheduling; until then getTimeUntilNextExecution reports -1. Both
    // steps run under the lock.
    periodicalJob.setFuture(future);
    periodicalJobs.put(job, periodicalJob);
    log("Scheduling "+ periodicalJob);
  }

  private synchronized void scheduleNewPeriodicalExecutionWithDelay(boolean fixedRate, long delay, IJob job) {
    if (isStopped()) {
      return;
    }
    PeriodicalJob periodicalJob = new PeriodicalJob(this, job, fixedRate, delay);
    ScheduledFuture<?> future;
    if (fixedRate) {
      // The initial delay equals the period, so the first run comes one full period after
      // scheduling. Example: delay 60000 runs after 1 minute, then every minute.
      future =
              scheduledJobExecutor.scheduleAtFixedRate(periodicalJob, delay, delay, TimeUnit.MILLISECONDS);
    } else {
      future =
              scheduledJobExecutor.scheduleWithFixedDelay(periodicalJob, delay, delay, TimeUnit.MILLISECONDS);
    }
    periodicalJob.setFuture(future);
    periodicalJobs.put(job, periodicalJob);
    log("Scheduling "+ periodicalJob);
  }

  private boolean isStopped() {
    if (state == State.JOBS_STOPPED || state == State.STOPPED) {
      return true;
    }
    return false;
  }

  private synchronized void cancelRunOnceJobs(IJob job) {
    // The entry is removed before cancelling, so it is dropped even if the future has already
    // finished. cancel(true) also interrupts a job that is running.
    Future<?> future = runOnceJobs.remove(job);
    if (future != null) {
      future.cancel(true);
      log("Cancel " + job);
    }
  }

  private synchronized void cancelPendingPeriodicalExecutions(IJob job) {

    PeriodicalJob scheduledJob = periodicalJobs.remove(job);

    if (scheduledJob != null) {
      cancelExecutions(scheduledJob);
    }
  }

  private synchronized void cancelExecutions(ScheduledJob scheduledJob) {
    scheduledJob.cancelFuture();
    scheduledJobExecutor.purge();
    log("Removed " + scheduledJob);
  }

  @Override
  public String getName() {
    return "Job Manager";
  }

  @Override
  protected synchronized void doStart(SubMonitor progress) {
    // Start is allowed only from STOPPED; after stopJobs, doStop must run before the manager can
    // start again.
    if (state != State.STOPPED) {
      throw new IllegalStateException("Cannot start job manager in state " + state);
    }
    scheduledJobExecutor.start();
    immediateJobExecutor.start();
    state = State.STARTED;
    notifyAll();
  }

  @Override
  protected synchronized void doStop(SubMonitor progress) {
    // Jobs are cancelled before the executors go down. The state is set last, and notifyAll wakes
    // threads blocked in execute, which then see STOPPED and return without running their job.
    disposeAndCancelJobs();
    immediateJobExecutor.stop();
    scheduledJobExecutor.stop();
    periodicalJobs.clear();
    listeners.clear();
    synchronized (this) {
      state = State.STOPPED;
      notifyAll();
    }
  }

  @Override
  public void startJobs(IProgressMonitor monitor) {
    synchronized (this) {
      SubMonitor subMonitor = MonitorUtil.begin(monitor, "Starting jobs", 10);
      try {
        // Only STARTED moves to JOBS_RUNNING; in any other state this does nothing. notifyAll
        // releases the jobs that are blocked in execute.
        if (state == State.STARTED) {
          state = State.JOBS_RUNNING;
          notifyAll();
        }
      } finally {
        subMonitor.done();
      }
    }
  }

  @Override
  public void stopJobs(IProgressMonitor monitor, long timeoutInMilliseconds) {
    SubMonitor subMonitor = MonitorUtil.begin(monitor, "Stopping jobs", 10);
    try {
      boolean waitTillJobsAreStopped = false;
      // Cancelling and shutdown happen under the lock, but the wait does not. Running jobs need
      // the monitor in execute's finally block to decrement runningJobs, and blocked jobs need it
      // to see JOBS_STOPPED.
      synchronized (this) {
        if (state != State.STOPPED) {
          disposeAndCancelJobs();
          immediateJobExecutor.stopJobs();
          scheduledJobExecutor.stopJobs();
          state = State.JOBS_STOPPED;
          notifyAll();
          waitTillJobsAreStopped = true;
        }
      }
      if (waitTillJobsAreStopped) {
        waitTillJobsAreStopped(timeoutInMilliseconds);
      }
    } finally {
      subMonitor.done();
    }
  }

  private void disposeAndCancelJobs() {
    // Snapshots the keys and values first because each cancel removes entries from the map being
    // walked.
    for (Job job : periodicalJobs.values().toArray(l -> new Job[l])) {
      cancelPendingPeriodicalExecutions(job.getJob());
    }
    for (IJob job : runOnceJobs.keySet().toArray(l -> new IJob[l])) {
      cancelRunOnceJobs(job);
    }
  }

  private void waitTillJobsAreStopped(long timeoutInMilliseconds) {
    long startTime = System.currentTimeMillis();
    // One timeout budget is shared by both executors. For example, with 1000 ms where the
    // immediate pool needs 300 ms, the scheduled executor gets 700 ms. If nothing remains, the
    // scheduled executor is not awaited and no warning is logged.
    boolean terminated = immediateJobExecutor.waitTillJobsAreStopped(timeoutInMilliseconds);
    if (terminated) {
      long waitTime = System.currentTimeMillis() - startTime;
      long remainingWaitTime = timeoutInMilliseconds - waitTime;
      remainingWaitTime = Math.max(0, remainingWaitTime);
      if (remainingWaitTime > 0) {
        terminated = scheduledJobExecutor.waitTillJobsAreStopped(remainingWaitTime);
      }
    }
    if (!terminated) {
      LOGGER.warn("Timeout while trying to stop background jobs");
    }
  }

  void execute(Job job) throws Exception {
    synchronized (this) {
      // Jobs that fire before startJobs block here until the state changes. An interrupt ends
      // the wait and the job does not run.
      while (state == State.STARTED) {
        try {
          wait();
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
          return;
        }
      }
      if (state != State.JOBS_RUNNING) {
        return; // do not run job if jobs were stopped in between
      }
      // Incremented before the lock is released, and decremented in the finally block of the
      // private execute, so runningJobs covers exactly the body of the job.
      runningJobs++;
    }
    try (Span<Void> span = Span.open(() -> new JobSpan(job))) {
      execute(span, job.getJob());
    }
  }

  private void execute(Span<Void> span, IJob job) throws Exception {
    // The stopwatch times every run, including runs that fail.
    OperationExecutionCounter.StopWatch watch = jobExecutions.start();
    try {
      // Runs the job through executionContexts, which holds the contexts added through
      // addJobExecutionContext.
      executionContexts.callInContext(() -> {
        log("Executing " + job.getName());
        job.execute();
        return null;
      });
    } catch (Exception ex) {
      span.error(ex);
      errors.increase();
      throw ex;
    } finally {
      // The decrement and notifyAll share one lock hold, so waitUntilNoJobsAreRunning wakes as
      // soon as a job ends.
      synchronized (this) {
        runningJobs--;
        watch.stop();
        notifyAll();
      }
    }
  }

  @Override
  public void addJobExecutionContext(IExecutionContext jobExecutionEnvironment) {
    executionContexts.addExecutionContext(jobExecutionEnvironment);
  }

  @Override
  public void removeJobExecutionContext(IExecutionContext jobExecutionEnvironment) {
    executionContexts.removeExecutionContext(jobExecutionEnvironment);
  }

  @Override
  public void cancelJob(IJob job) {
    if (job == null) {
      return;
    }
    cancelPendingPeriodicalExecutions(job);
    cancelRunOnceJobs(job);
  }

  @Override
  public IJob findScheduledJob(String name) {
    // Searches only periodic and daily jobs, in no fixed order; if several share a name, any one
    // of them may be returned.
    return this.periodicalJobs.keySet().stream()
            .filter(job -> job.getName().equals(name))
            .findAny().orElse(null);
  }

  /**
   * Gets the scheduled periodical job.
   *
   * @param job
   * @return the scheduled job which was found, may be null
   */
  public PeriodicalJob findPeriodicalJob(IJob job) {
    return periodicalJobs.get(job);
  }

  /**
   * Gets a list of all scheduled jobs.
   *
   * @return a list with all scheduled jobs
   */
  public List<IJob> getScheduledPeriodicalJobs() {
    return new ArrayList<>(periodicalJobs.keySet());
  }

  /**
   * Gets the next execution time of all scheduled jobs as map.
   *
   * @return a map with all execution times for each jobs
   */
  public Map<Date, IJob> getPendingExecutionTimes() {
    HashMap<Date, IJob> executionTimes = new HashMap<>();
    for (PeriodicalJob job : periodicalJobs.values()) {
      executionTimes.put(job.getNextExecutionTime(), job.getJob());
    }
    return executionTimes;
  }

  /**
   * Gets the next execution time for a scheduled job.
   *
   * @param job
   * @return the next date for an execution of the job, null if job is not scheduled
   */
  public Date getNextExecutionTime(IJob job) {
    PeriodicalJob scheduledJob = periodicalJobs.get(job);
    if (scheduledJob == null) {
      return null;
    }
    return scheduledJob.getNextExecutionTime();
  }

  private void log(String message) {
    // Messages reach only the listeners; doStop clears them. The copy-on-write list lets listeners
    // be added while a log call is iterating.
    listeners.forEach(l -> l.log(message));
  }

  /**
   * Waits limited time until no job is running.
   *
   * @param timeout in milliseconds
   * @exception InterruptedException if the current thread is interrupted while waiting
   */
  public synchronized void waitUntilNoJobsAreRunning(long timeout) throws InterruptedException {
    long waitStartTime = System.currentTimeMillis();
    // The remaining budget shrinks by the time each wait took. For example, with 500 ms and a
    // wakeup after 200 ms while jobs still run, it waits up to 300 ms more. The timeout > 0 check
    // keeps wait(0), which would wait without limit, from being called.
    while (runningJobs > 0 && timeout > 0) {
      wait(timeout);
      timeout -= System.currentTimeMillis() - waitStartTime;
      waitStartTime = System.currentTimeMillis();
    }
  }

  /**
   * Gives the tracing span its name and attributes. For periodic jobs, job.attrs supplies the rate
   * mode, the period and the next execution time.
   */
  private final class JobSpan implements SpanInstance<Void> {
    private final Job job;

    private JobSpan(Job job) {
      this.job = job;
    }

    @Override
    public String name() {
      return "Background Job " + job.getName();
    }

    @Override
    public List<Attribute> attributes() {
      var attrs = new ArrayList<Attribute>();
      job.attrs(attrs);
      return attrs;
    }

    @Override
    public Kind kind() {
      return Kind.INTERNAL;
    }
  }
}
