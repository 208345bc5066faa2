/*
 * Wraps an IJob as a Runnable for the executors. For the length of one run it appends the job name
 * to the pool thread's name, then hands itself to the JobManager, which gates, counts and traces
 * the execution. Any failure is logged rather than passed to the executor. Subclasses react to the
 * outcome through handleSuccess and handleError.
 */
package ch.veltavan.ivy.job.impl;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import com.axonivy.jmx.MAttribute;

import java.util.List;

class Job implements Runnable {
  static final Logger LOGGER = Logger.getPackageLogger(Job.class);

  private final IJob job;
  private final JobManager jobManager;

  Job(JobManager jobManager, IJob job) {
    this.jobManager = jobManager;
    this.job = job;
  }

  /**
   * The name of the scheduled job
   *
   * @return the job name.
   */
  @MAttribute
  String getName() {
    return job.getName();
  }

  @MAttribute
  String getDescription() {
    return job.getDescription();
  }

  @Override
  public String toString() {
    return getName();
  }

  protected JobManager getJobManager() {
    return jobManager;
  }

  @Override
  public void run() {
    // During the run the thread is named, for example, "ivy immediate job pool-thread-3 > Nightly
    // Import", and the old name is restored afterwards.
    new ThreadWithJobNameContext().runInContext(this::runWithJobName);
  }

  private void runWithJobName() {
    try {
      jobManager.execute(this);
      // Also reached when execute returned early without running the job, for example after the
      // manager stopped jobs.
      handleSuccess();
    } catch (Throwable ex) {
      // Throwable is caught so the executor always sees the run complete normally; the error is
      // only logged.
      handleError(ex);
    } finally {
      // Removes the thread-local context the job may have set, so it does not carry over to the
      // next task on the pooled thread.
      IvyThreadContext.remove();
    }
  }

  protected void handleSuccess() {
  }

  protected void handleError(Throwable ex) {
    // Starts from the class name because getName on the job may itself throw, and logging the
    // failure must not fail.
    var name = job.getClass().getName();
    try {
      name = getName();
    } catch (Throwable e) {
      //no operation
    }
    LOGGER.error("Execution of job {0} failed", ex, name);
  }

  IJob getJob() {
    return job;
  }

  /**
   * Supplies the job's name, description and class as tracing attributes for the span opened by
   * JobManager.
   */
  void attrs(List<Attribute> attrs) {
    attrs.add(Attribute.attribute("ivy.job.name", job.getName()));
    attrs.add(Attribute.attribute("ivy.job.description", job.getDescription()));
    attrs.add(Attribute.attribute("ivy.job.class", job.getClass().getName()));
  }

  private final class ThreadWithJobNameContext extends AbstractExecutionContext {

    private String originalThreadName;
    private final Thread thread;

    private ThreadWithJobNameContext() {
      thread = Thread.currentThread();
    }

    @Override
    protected void pushContext() {
      originalThreadName = thread.getName();
      thread.setName(originalThreadName + " > " + getJobName());
    }

    private String getJobName() {
      try {
        return Job.this.getName();
      } catch (Exception ex) {
        // Any exception from getName yields "?", so renaming the thread never stops the job from
        // running.
        return "?";
      }
    }

    @Override
    protected void popContext() {
      thread.setName(originalThreadName);
    }
  }
}
