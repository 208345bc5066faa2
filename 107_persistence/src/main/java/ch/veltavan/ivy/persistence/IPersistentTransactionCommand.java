package ch.veltavan.ivy.persistence;

/**
 * Command executed in a transaction. After execute the transaction calls back the hooks that fit
 * how it ends.
 */
public interface IPersistentTransactionCommand
{
  void execute();

  void preCommit();

  void postCommit();

  void postPostCommit();

  void postRollback();

  /**
   * Called after commit and after rollback.
   */
  void postEnded();
}
