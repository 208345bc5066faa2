/*
 * Transaction command that, after the surrounding transaction's commit phases, runs the given
 * executable in a new transaction from the factory object, so that work is not part of the
 * committed one.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;

public class ExecuteInOwnTransactionAfterCommit extends PersistentTransactionCommand
{
  private ITransactionExecutableWithoutResult executable;
  private PersistentClientObject<?> transactionFactory;

  public ExecuteInOwnTransactionAfterCommit(PersistentClientObject<?> transactionFactory, ITransactionExecutableWithoutResult executable)
  {
    this.transactionFactory = transactionFactory;
    this.executable = executable;
  }
  
  /**
   * A new transaction is opened from the factory on each call rather than reusing the one that
   * just committed.
   */
  @Override
  public void postPostCommit()
  {
    transactionFactory.transaction().execute(executable);
  }
}
