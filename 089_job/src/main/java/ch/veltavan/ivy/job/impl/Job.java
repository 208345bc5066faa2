/*
 * Runnable adapter that runs a public IJob through the JobManager. Each run renames the worker
 * thread to carry the job name and clears the ivy thread context afterwards. Any Throwable from
 * the execution is caught and logged rather than passed on, and handleSuccess and handleError
 * serve as hooks for subclasses. It also provides the job's name, description and class as JMX and
 * trace attributes.
 */
package ch.veltavan.ivy.job.impl;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import com.axonivy.jmx.MAttribute;

import java.util.List;

class Job implements Runnable
{
  static final Logger LOGGER = Logger.getPackageLogger(Job.class);
  private final IJob job;
  private final JobManager jobManager;

  Job(JobManager jobManager, IJob job)
  {
    this.jobManager = jobManager;
    this.job = job;
  }

  @MAttribute
  String getName()
  {
    return job.getName();
  }

  @MAttribute
  String getDescription()
  {
    return job.getDescription();
  }

  @Override
  public String toString()
  {
    return getName();
  }

  protected JobManager getJobManager()
  {
    return this.jobManager;
  }

  @Override
  public void run()
  {
    // set job name to thread
    new ThreadWithJobNameContext().runInContext(this::runWithJobName);
  }

  private void runWithJobName()
  {
    try
    {
      // Delegates to the manager instead of calling job.execute directly; handleSuccess is reached
      // only if no Throwable escaped.
      jobManager.execute(this);
      handleSuccess();
    }
    catch (Throwable ex)
    {
      handleError(ex);
    }
    finally
    {
      // remove ivy thread context
      IvyThreadContext.remove();
    }
  }

  protected void handleSuccess()
  {
  }

  protected void handleError(Throwable ex)
  {
    // Falls back to the class name because getName may itself throw; that second failure is
    // swallowed so the original error is still logged.
    String name = job.getClass().getName();
    try
    {
      name = job.getName();
    }
    catch (Throwable e)
    {
    }
    LOGGER.error("Execution of job {0} failed", ex, name);
  }

  IJob getJob()
  {
    return job;
  }

  void attrs(List<Attribute> attrs)
  {
    attrs.add(Attribute.attribute("ivy.job.name", job.getName()));
    attrs.add(Attribute.attribute("ivy.job.description", job.getDescription()));
    attrs.add(Attribute.attribute("ivy.job.class", job.getClass().getName()));
  }

  private final class ThreadWithJobNameContext extends AbstractExecutionContext
  {
    private String originalThreadName;
    /**
     * Captured when the context object is created inside run, so push and pop rename the worker
     * thread that executes the job.
     */
    private final Thread thread = Thread.currentThread();

    @Override
    protected void pushContext()
    {
      originalThreadName = thread.getName();
      // For example, a thread named pool-1 running job Sync becomes "pool-1 > Sync", and
      // popContext restores the saved name.
      thread.setName(originalThreadName + " > " + getJobName());
    }

    private String getJobName()
    {
      try
      {
        return Job.this.getName();
      }
      catch (Exception ex)
      {
        // ignore; return default
      }
      // Used when getName throws, so renaming the thread never makes the run fail.
      return "?";
    }

    @Override
    protected void popContext()
    {
      thread.setName(originalThreadName);
    }
  }

}
