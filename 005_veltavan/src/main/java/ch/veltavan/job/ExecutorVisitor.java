package ch.veltavan.job;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs job actions with a context. If a job of a composite fails, the rollback jobs that the
 * composite ran so far are rolled back in reverse order; then its finally jobs run and the failure
 * is passed on.
 */
public class ExecutorVisitor
{
  private final JobContext context;

  /** rollback jobs executed so far, in their order */
  private final List<IRollbackJobAction> executedRollbackJobs = new ArrayList<>();

  public ExecutorVisitor(JobContext context)
  {
    this.context = context;
  }

  public JobContext getContext()
  {
    return context;
  }

  /**
   * Executes a single job.
   */
  public void visitJob(IJobAction job) throws JobException
  {
    job.execute(context);
    if (job instanceof IRollbackJobAction rollbackJob)
    {
      executedRollbackJobs.add(rollbackJob);
    }
  }

  /**
   * Runs the jobs of the composite, then its finally jobs.
   */
  public void visitCompositeJob(JobCompositeAction job) throws JobException
  {
    int firstRollbackJob = executedRollbackJobs.size();
    Throwable failure = null;
    try
    {
      for (IJobAction subJob : job.getJobs())
      {
        subJob.accept(this);
      }
    }
    catch (JobException | RuntimeException | Error ex)
    {
      failure = ex;
      rollback(firstRollbackJob, ex);
      throw ex;
    }
    finally
    {
      runFinallyJobs(job, failure);
    }
  }

  private void rollback(int firstRollbackJob, Throwable failure)
  {
    while (executedRollbackJobs.size() > firstRollbackJob)
    {
      IRollbackJobAction rollbackJob = executedRollbackJobs.remove(executedRollbackJobs.size() - 1);
      try
      {
        rollbackJob(rollbackJob);
      }
      catch (RuntimeException ex)
      {
        failure.addSuppressed(ex);
      }
    }
  }

  private void runFinallyJobs(JobCompositeAction job, Throwable failure) throws JobException
  {
    for (IJobAction finallyJob : job.getFinallyJobs())
    {
      try
      {
        finallyJob.accept(this);
      }
      catch (JobException | RuntimeException ex)
      {
        if (failure == null)
        {
          throw ex;
        }
        failure.addSuppressed(ex);
      }
    }
  }

  /**
   * Undoes the work of an executed job.
   */
  protected void rollbackJob(IRollbackJobAction job)
  {
    job.rollback(context);
  }
}
