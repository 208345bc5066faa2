/*
 * Runs job actions with a visitor that, through a context built from the logger and level, logs
 * each job's and composite's name before running it and each rollback's name before undoing it.
 */
package ch.veltavan.job;

import ch.veltavan.log.Logger;

import org.apache.log4j.Level;

/**
 * Runs job actions and logs the name of each job and rollback at a level.
 */
public class LoggerJobExecutor extends JobExecutor
{
  public LoggerJobExecutor(Logger logger, Level level)
  {
    super(new LoggerExecutorVisitor(new LoggerJobContext(logger, level)));
  }

  private static final class LoggerExecutorVisitor extends ExecutorVisitor
  {
    private LoggerExecutorVisitor(LoggerJobContext context)
    {
      super(context);
    }

    private LoggerJobContext getLoggerContext()
    {
      // The cast holds because the only constructor takes a LoggerJobContext and passes it to
      // super as the context.
      return (LoggerJobContext) getContext();
    }

    @Override
    public void visitJob(IJobAction job) throws JobException
    {
      getLoggerContext().logJobName(job.getName());
      super.visitJob(job);
    }

    @Override
    public void visitCompositeJob(JobCompositeAction job) throws JobException
    {
      // The composite's name is logged first, ahead of the names of its sub-jobs.
      getLoggerContext().logJobName(job.getName());
      super.visitCompositeJob(job);
    }

    @Override
    protected void rollbackJob(IRollbackJobAction job)
    {
      getLoggerContext().logRollbackJobName(job.getName());
      super.rollbackJob(job);
    }
  }
}
