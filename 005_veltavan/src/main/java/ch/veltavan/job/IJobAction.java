package ch.veltavan.job;

/**
 * A step of a job; see {@link JobCompositeAction} to combine steps and {@link JobExecutor} to run
 * them.
 */
public interface IJobAction
{
  String getName();

  /**
   * Does the work of this step.
   */
  void execute(JobContext context) throws JobException;

  /**
   * Calls the visitor method that fits this action.
   */
  void accept(ExecutorVisitor visitor) throws JobException;
}
