/*
 * Runs background jobs on two executors: a scheduled one for delayed, periodic and cron jobs, and
 * an immediate pool for run-once jobs. Pending work is tracked in scheduledJobs and runOnceJobs.
 * The state moves from STOPPED to STARTED on start, to JOBS_RUNNING on startJobs, to JOBS_STOPPED
 * on stopJobs, and back to STOPPED on stop; scheduling is refused in both stopped states. Each
 * fired job calls back into execute(Job), which holds it while the state is STARTED, counts it as
 * running and runs it inside the execution contexts and a tracing span. This instance's monitor
 * guards the state and the counter, and is notified on each change.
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
import java.util.function.Supplier;

/**
 * Manager which handles the background job execution.
 */
@Singleton
@MBean(value = "ivy Engine:type=Job Manager", description = "Provides information about background jobs")
public class JobManager extends AbstractManager implements IJobManager {
  private static final Logger LOGGER = Logger.getPackageLogger(JobManager.class);

  @MCompositionReference
  private final ScheduledJobExecutor scheduledJobExecutor = new ScheduledJobExecutor();
  @MCompositionReference
  private final ImmediateJobExecutor immediateJobExecutor = new ImmediateJobExecutor();

  @Override
  public ExecutorService immediateJobExecutorService() {
    return immediateJobExecutor.executorService();
  }

  /**
   * Keyed by the caller's IJob. Every scheduling path removes and cancels the old entry first, so
   * a job has at most one schedule.
   */
  private final Map<IJob, ScheduledJob> scheduledJobs = MCollections.managedMap(new ConcurrentHashMap<>());

  /**
   * A second submit of the same IJob replaces its entry, so only the latest future can still be
   * cancelled. Finished entries are dropped lazily, on the next run-once submit.
   */
  private final Map<IJob, Future<?>> runOnceJobs = new ConcurrentHashMap<>();

  private final ExecutionContextContainer executionContexts = new ExecutionContextContainer();
  /**
   * Number of jobs currently inside execute. It is changed only under this monitor, which
   * waitUntilNoJobsAreRunning waits on.
   */
  private int runningJobs = 0;

  @MInclude
  private final OperationExecutionCounter jobExecutions = new OperationExecutionCounter("jobExecutions",
          "Number of job executions", "execute", "job");
  @MInclude
  private final EventCounter errors = new EventCounter("errors", "Number of errors while executing jobs");
  private final List<JobManagerListener> listeners = new CopyOnWriteArrayList<>();
  private State state = State.STOPPED;

  @Override
  public void addListener(JobManagerListener listener) {
    listeners.add(listener);
  }

  @Override
  public Schedule schedule(IJob job) {
    return new Schedule(this, job);
  }

  @Override
  public synchronized void executeOnce(final IJob job) {
    // Submissions while STOPPED or JOBS_STOPPED are dropped silently. In STARTED the job is
    // queued, but its execute call blocks until startJobs.
    if (isStopped()) {
      return;
    }
    cleanUpRunOnceJobs();
    var future = immediateJobExecutor.submit(new Job(this, job));
    runOnceJobs.put(job, future);
  }

  @Override
  public synchronized void executeOnceWithFixedDelay(final IJob job, Duration delay) {
    if (isStopped()) {
      return;
    }
    cleanUpRunOnceJobs();
    var future = scheduledJobExecutor.schedule(new Job(this, job), delay);
    runOnceJobs.put(job, future);
  }

  /**
   * Runs a scheduled job right away. The entry is keyed by the wrapped IJob, so cancelJob on that
   * IJob also cancels this run.
   */
  synchronized void executeOnce(final ScheduledJob job) {
    if (isStopped()) {
      return;
    }
    cleanUpRunOnceJobs();
    var future = immediateJobExecutor.submit(job);
    runOnceJobs.put(job.getJob(), future);
  }

  private void cleanUpRunOnceJobs() {
    // Removing entries during iteration is allowed on a ConcurrentHashMap, whose iterator is
    // weakly consistent.
    for (var entry : runOnceJobs.entrySet()) {
      Future<?> future = entry.getValue();
      if (future.isDone()) {
        var j = entry.getKey();
        runOnceJobs.remove(j);
      }
    }
  }

  @Override
  public void executePeriodicallyWithFixedDelay(IJob job, Duration delay) {
    schedulePeriodicalExecution(job, delay, false);
  }

  @Override
  public void executePeriodicallyAtFixedRate(IJob job, Duration delay) {
    schedulePeriodicalExecution(job, delay, true);
  }

  private synchronized void schedulePeriodicalExecution(IJob job, Duration delay, boolean runAtFixedRate) {
    // The cancel runs even when stopped, so a second call with the same job replaces the old
    // period, and a call while stopped only removes it.
    cancelPendingScheduledExecutions(job);
    scheduleNewPeriodicalExecutionWithDelay(runAtFixedRate, delay, job);
  }

  /**
   * Registers a job which will run every day at the given time.
   * Scheduling the same job again cancels its previously scheduled executions.
   */
  @Override
  public synchronized void executeDaily(IJob job, final LocalTime localTime) {
    executeCron(job, CronExpression.dailyAt(localTime));
  }

  @Override
  public synchronized void executeCron(IJob job, CronExpression cron) {
    // Cancels before checking the state, so while stopped the old schedule is removed but no new
    // one is added.
    cancelPendingScheduledExecutions(job);
    if (isStopped()) {
      return;
    }
    scheduleCron(job, cron);
  }

  public synchronized void rescheduleCron(CronJob job) {
    // Unlike executeCron, the scheduledJobs entry is kept and a running execution is not
    // interrupted. Only the pending future is cancelled before the next delay is computed.
    cancelExecutions(job, false);
    if (isStopped()) {
      return;
    }
    scheduleCron(job);
  }

  private void scheduleCron(IJob job, CronExpression cron) {
    CronJob cronJob = new CronJob(this, job, cron);
    scheduleCron(cronJob);
    scheduledJobs.put(cronJob.getJob(), cronJob);
  }

  private void scheduleCron(CronJob cronJob) {
    // A cron job is scheduled as a single delayed run, using the time until the next matching
    // moment, not as a periodic task.
    var initDelay = cronJob.timeToNextExecution();
    ScheduledFuture<?> future = scheduledJobExecutor.schedule(cronJob, initDelay);
    cronJob.setFuture(future);
    log(() -> "Scheduling " + cronJob);
  }

  private synchronized void scheduleNewPeriodicalExecutionWithDelay(boolean atFixedRate, Duration delay,
          IJob job) {
    if (isStopped()) {
      return;
    }
    var periodicalJob = new PeriodicalJob(this, job, atFixedRate, delay);
    ScheduledFuture<?> future;
    // The delay serves as both the initial delay and the period. The flag picks fixed-rate or
    // fixed-delay mode on the scheduled executor.
    if (atFixedRate) {
      future = scheduledJobExecutor.scheduleAtFixedRate(periodicalJob, delay, delay);
    } else {
      future = scheduledJobExecutor.scheduleWithFixedDelay(periodicalJob, delay, delay);
    }
    periodicalJob.setFuture(future);
    scheduledJobs.put(job, periodicalJob);
    log(() -> "Scheduling " + periodicalJob);
  }

  private boolean isStopped() {
    // JOBS_STOPPED also counts as stopped, and doStart accepts only STOPPED. After stopJobs, no
    // work is accepted until a full stop and start.
    if (state == State.JOBS_STOPPED || state == State.STOPPED) {
      return true;
    }
    return false;
  }

  /**
   * Removes a run-once job and cancels its execution.
   */
  private synchronized void cancelRunOnceJobs(IJob job) {
    var future = runOnceJobs.remove(job);
    if (future != null) {
      // true interrupts the job's thread if the job is already running.
      future.cancel(true);
      log(() -> "Cancel " + job);
    }
  }

  /**
   * Removes a scheduled job and cancels its pending executions.
   */
  private synchronized void cancelPendingScheduledExecutions(IJob job) {
    var scheduledJob = scheduledJobs.remove(job);
    if (scheduledJob != null) {
      cancelExecutions(scheduledJob, true);
    }
  }

  private synchronized void cancelExecutions(ScheduledJob scheduledJob, boolean mayInterruptIfRunning) {
    scheduledJob.cancelFuture(mayInterruptIfRunning);
    scheduledJobExecutor.purge();
    log(() -> "Removed " + scheduledJob);
  }

  @Override
  public String getName() {
    return "Job Manager";
  }

  @Override
  protected synchronized void doStart() {
    // Only allowed from STOPPED; a second start, or a start after stopJobs without a stop, throws.
    if (state != State.STOPPED) {
      throw new IllegalStateException("Cannot start job manager in state " + state);
    }
    scheduledJobExecutor.start();
    immediateJobExecutor.start();
    state = State.STARTED;
    // Wakes any thread waiting on this monitor so it re-checks the state.
    notifyAll();
  }

  @Override
  protected synchronized void doStop() {
    // Jobs are cancelled before the executors go down; the immediate executor uses shutdownNow,
    // which interrupts running jobs.
    disposeAndCancelJobs();
    immediateJobExecutor.stop();
    scheduledJobExecutor.stop();
    scheduledJobs.clear();
    // Listeners are dropped, so after a restart they must be added again.
    listeners.clear();
    synchronized (this) {
      this.state = State.STOPPED;
      notifyAll();
    }
  }

  @Override
  public void startJobs() {
    synchronized (this) {
      // Only a call made in STARTED has an effect. In STOPPED, JOBS_RUNNING or JOBS_STOPPED it
      // does nothing.
      if (state == State.STARTED) {
        this.state = State.JOBS_RUNNING;
        notifyAll();
      }
    }
  }

  /**
   * Disposes all jobs
   */
  @Override
  public void stopJobs(Duration timeout) {
    // The wait below happens outside the monitor. Finishing jobs must enter synchronized code in
    // execute to decrement runningJobs, and queued ones to see JOBS_STOPPED.
    boolean waitTillJobsAreStopped = false;
    synchronized (this) {
      if (state == State.STOPPED) {
        return;
      }
      disposeAndCancelJobs();

      // Both executors now refuse new tasks. Tasks still queued do run, but when they reach
      // execute they find JOBS_STOPPED and return without running the job.
      immediateJobExecutor.stopJobs();
      scheduledJobExecutor.stopJobs();

      this.state = State.JOBS_STOPPED;
      notifyAll();
      waitTillJobsAreStopped = true;
    }

    if (waitTillJobsAreStopped) {
      waitTillJobsAreStopped(timeout);
    }
  }

  private void disposeAndCancelJobs() {
    // The keys are copied into arrays first because each cancel call removes entries from the map
    // being walked.
    for (var job : scheduledJobs.values().toArray(Job[]::new)) {
      cancelPendingScheduledExecutions(job.getJob());
    }
    for (var job : runOnceJobs.keySet().toArray(IJob[]::new)) {
      cancelRunOnceJobs(job);
    }
  }

  /**
   * One timeout is shared by both executors; time spent on the immediate pool is subtracted from
   * what the scheduled executor gets. For example, a 10 s timeout where the immediate pool ends
   * after 3 s leaves 7 s for the scheduled executor. If the first wait uses all 10 s, the
   * scheduled executor is not awaited and no warning is logged.
   */
  private void waitTillJobsAreStopped(Duration timeout) {
    LocalDateTime startTime = LocalDateTime.now();
    boolean terminated = immediateJobExecutor.waitTillJobsAreStopped(timeout);
    if (terminated) {
      Duration waitTime = Duration.between(startTime, LocalDateTime.now());
      var remainingWaitTime = timeout.minus(waitTime);
      if (remainingWaitTime.isNegative() || remainingWaitTime.isZero()) {
        return;
      }
      terminated = scheduledJobExecutor.waitTillJobsAreStopped(remainingWaitTime);
    }
    if (!terminated) {
      LOGGER.warn("Timeout while trying to stop background jobs");
    }
  }

  void execute(Job job) throws Exception {
    synchronized (this) {
      // Jobs that fire before startJobs block here. An interrupt ends the wait and the job does
      // not run.
      while (state == State.STARTED) {
        try {
          this.wait();
        } catch (InterruptedException interrupted) {
          Thread.currentThread().interrupt();
          return;
        }
      }
      // Reached when stopJobs or stop ran before or during the wait; the job is skipped and the
      // caller sees a normal return.
      if (state != State.JOBS_RUNNING) {
        return;
      }
      // The increment happens under the monitor, and the finally block in the private execute
      // undoes it, even when the job throws.
      runningJobs++;
    }
    // the running job counter is decremented again by execute(Span, IJob)
    try (var span = Span.open().instance(() -> new JobSpan(job))) {
      execute(span, job.getJob());
    }
  }

  private void execute(Span<Void> span, IJob job) throws Exception {
    var watch = jobExecutions.start();
    try {
      executionContexts.callInContext(() -> {
        log(() -> "Executing " + job.getName());
        job.execute();
        return null;
      });
    } catch (Exception ex) {
      // The failure is recorded on the span and counted, then rethrown so Job.handleError logs it.
      span.error(ex);
      errors.increase();
      throw ex;
    } finally {
      // notifyAll wakes waitUntilNoJobsAreRunning to re-check the counter.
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
    // A null job is ignored instead of reaching the map lookups.
    if (job == null) {
      return;
    }
    cancelPendingScheduledExecutions(job);
    cancelRunOnceJobs(job);
  }

  @Override
  public IJob findScheduledJob(String name) {
    // Linear scan over the scheduled jobs. If several share the name, any one of them may be
    // returned; null means no job matched.
    return this.scheduledJobs.keySet().stream()
            .filter(job -> job.getName().equals(name))
            .findAny()
            .orElse(null);
  }

  public ScheduledJob findScheduledJob(IJob job) {
    return scheduledJobs.get(job);
  }

  @Override
  public ScheduleInfo scheduleInfoFor(IJob job) {
    // The ScheduledJob serves as the ScheduleInfo. The result is null for jobs that are not
    // scheduled, including run-once jobs.
    return findScheduledJob(job);
  }

  /**
   * @return a list of all currently scheduled {@code IJob} facades
   */
  @Override
  public List<IJob> getScheduledJobs() {
    return new ArrayList<>(this.scheduledJobs.keySet());
  }

  public List<IJob> getRunOnceJobs() {
    return new ArrayList<>(this.runOnceJobs.keySet());
  }

  /**
   * Returns the pending execution times. Returns an empty map if no jobs are scheduled.
   *
   * @return map of the planned execution times and their pending jobs
   */
  public Map<Date, IJob> getPendingExecutionTimes() {
    // Keyed by date, so two jobs with the same next execution time collapse into one entry,
    // holding whichever was iterated last.
    var executionTimes = new HashMap<Date, IJob>();
    for (var job : scheduledJobs.values()) {
      executionTimes.put(job.getNextExecutionTime(), job.getJob());
    }
    return executionTimes;
  }

  public Date getNextExecutionTime(IJob job) {
    var scheduledJob = scheduledJobs.get(job);
    if (scheduledJob == null) {
      return null;
    }
    return scheduledJob.getNextExecutionTime();
  }

  private void log(Supplier<String> messageSupplier) {
    // Skips building the message when nobody listens, which is why callers pass a supplier.
    if (listeners.isEmpty()) {
      return;
    }
    String message = messageSupplier.get();
    listeners.forEach(listener -> listener.log(message));
  }

  public synchronized void waitUntilNoJobsAreRunning(long timeoutInMillis)
          throws InterruptedException {
    var waitStartTime = System.currentTimeMillis();
    // After each wake-up the timeout shrinks by the real elapsed time, so notifications from other
    // jobs do not extend the total wait. For example, with a 1000 ms timeout and a wake-up after
    // 300 ms while a job still runs, the next wait is 700 ms. A timeout of zero or less returns at
    // once, never calling wait(0).
    while (runningJobs > 0 && timeoutInMillis > 0) {
      wait(timeoutInMillis);
      timeoutInMillis -= System.currentTimeMillis() - waitStartTime;
      waitStartTime = System.currentTimeMillis();
    }
  }

  /**
   * Names the tracing span "Background Job" plus the job name, attaches the attributes from
   * Job.attrs, and marks the span as internal.
   */
  private static final class JobSpan implements SpanInstance<Void> {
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
