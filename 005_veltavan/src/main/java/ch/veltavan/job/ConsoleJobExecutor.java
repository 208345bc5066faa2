package ch.veltavan.job;

/**
 * Command line job executor.
 */
public class ConsoleJobExecutor extends JobExecutor
{
  /**
   * create a job executor using console io.
   */
  public ConsoleJobExecutor()
  {
    super(new ConsoleExecutorVisitor());
  }

  /** {@inheritDoc} */
  @Override
  public void execute(ch.veltavan.job.IJobAction job) throws JobException
  {
    try
    {
      super.execute(job);
    }
    catch (JobException ex)
    {
      // Prints the exception's text without a line break or stack trace. It is then rethrown, so
      // callers still see the failure.
      System.err.print(ex);
      throw ex;
    }
  }
}
