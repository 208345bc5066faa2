package ch.veltavan.job;

/**
 * A job action that can undo its work when a later action of the job fails.
 */
public interface IRollbackJobAction extends IJobAction
{
  /**
   * Undoes the work of {@link #execute(JobContext)}.
   */
  void rollback(JobContext context);
}
