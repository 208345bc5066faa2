package ch.veltavan.job;

/**
 * Runs a job action (see {@link ExecutorVisitor} for failures and rollback).
 */
public class JobExecutor
{
  private final ExecutorVisitor visitor;

  public JobExecutor(ExecutorVisitor visitor)
  {
    this.visitor = visitor;
  }

  public JobExecutor(JobContext context)
  {
    this(new ExecutorVisitor(context));
  }

  public void execute(IJobAction job) throws JobException
  {
    job.accept(visitor);
  }
}
