/*
 * A transaction command whose postPostCommit hook runs the given executable in a new transaction
 * opened from the given client object, so that work runs apart from the transaction this command
 * belongs to.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;

public class ExecuteInOwnTransactionAfterCommit extends PersistentTransactionCommand
{

  private final ITransactionExecutableWithoutResult executable;
  private final PersistentClientObject<?> transactionFactory;

  public ExecuteInOwnTransactionAfterCommit(PersistentClientObject<?> transactionFactory, ITransactionExecutableWithoutResult executable)
  {
    this.transactionFactory = transactionFactory;
    this.executable = executable;
  }

  @Override
  public void postPostCommit()
  {
    transactionFactory.tx().execute(executable);
  }

}
