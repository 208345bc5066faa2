/*
 * Supplies case-kind behaviour for a case whose lifecycle follows a single first task. It reports
 * no sub cases and destroys itself by destroying that task. After a child finishes or is
 * destroyed, it marks the case done or destroyed, but only once the first task is no longer
 * active. Working time updates go straight to an update operation on the same transaction.
 */
package ch.veltavan.ivy.workflow.internal.caze.businesscase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.DestroyOperation;
import ch.veltavan.ivy.workflow.internal.caze.DoneOperation;
import ch.veltavan.ivy.workflow.internal.caze.ICaseKindSpecificBehaviour;
import ch.veltavan.ivy.workflow.internal.caze.UpdateWorkingTimeOperation;

import java.util.List;

public class TransientCaseSpecificBehaviour implements ICaseKindSpecificBehaviour
{
  private final Case transientCase;

  public TransientCaseSpecificBehaviour(Case transientCase)
  {
    this.transientCase = transientCase;
  }

  @Override
  public List<ICase> getSubCases()
  {
    return List.of();
  }

  @Override
  public void destroy(IPersistentTransaction tx)
  {
    transientCase.getTransientFirstTaskOfCase().destroy(tx);
  }

  @Override
  public void changeStateAfterChildIsDone(IPersistentTransaction tx)
  {
    // Returning early while the first task is still active keeps the case open; only when the task
    // has ended does the done operation run in the caller's transaction.
    if (hasActiveFirstTaskOfCase(tx))
    {
      return;
    }
    new DoneOperation(transientCase, tx).done();
  }

  @Override
  public void changeStateAfterChildIsDestroyed(IPersistentTransaction tx)
  {
    if (hasActiveFirstTaskOfCase(tx))
    {
      return;
    }

    new DestroyOperation(transientCase, tx).destroy();
  }

  @Override
  public void childIsDeleted(IPersistentTransaction tx)
  {
    // nothing else to do
  }

  @Override
  public void updateWorkingTime(IPersistentTransaction tx, long durationInSeconds)
  {
    new UpdateWorkingTimeOperation(tx, transientCase, durationInSeconds).update();
  }

  /**
   * Shared guard for both state-change callbacks; the task is asked through the given transaction,
   * so changes already made in it count.
   */
  private boolean hasActiveFirstTaskOfCase(IPersistentTransaction tx)
  {
    return transientCase.getTransientFirstTaskOfCase().isActive(tx);
  }
}
