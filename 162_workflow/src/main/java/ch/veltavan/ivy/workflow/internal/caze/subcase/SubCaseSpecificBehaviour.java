/*
 * Supplies the case-kind behaviour for a sub case. A sub case reports no sub cases of its own, and
 * destroying it destroys only its own active tasks. Each state change is first applied to the sub
 * case through an operation object and then passed up by calling the same method on its business
 * case. That upward call is skipped when the case itself reports being a business case.
 */
package ch.veltavan.ivy.workflow.internal.caze.subcase;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseDeleter;
import ch.veltavan.ivy.workflow.internal.caze.DestroyOperation;
import ch.veltavan.ivy.workflow.internal.caze.DoneOperation;
import ch.veltavan.ivy.workflow.internal.caze.ICaseKindSpecificBehaviour;
import ch.veltavan.ivy.workflow.internal.caze.UpdateWorkingTimeOperation;
import ch.veltavan.ivy.workflow.restricted.event.CaseStateChangingEvent;

import java.util.List;

public class SubCaseSpecificBehaviour implements ICaseKindSpecificBehaviour
{
  protected final Case subCase;

  public SubCaseSpecificBehaviour(Case subCase)
  {
    this.subCase = subCase;
  }

  @Override
  public List<ICase> getSubCases()
  {
    // An empty immutable list, so SubCases on such a case always yields nothing.
    return List.of();
  }

  @Override
  public void destroy(IPersistentTransaction tx)
  {
    // Each own active task is cast to the internal Task type and destroyed in the given
    // transaction.
    subCase.tasks().ownActive(tx).stream().map(Task.class::cast).forEach(task -> task.destroy(tx));
  }

  @Override
  public void changeStateAfterChildIsDone(IPersistentTransaction tx)
  {
    // The sub case is updated before its business case is called; the three methods below keep the
    // same order.
    new DoneOperation(subCase, tx).done();

    if (!subCase.isBusinessCase())
    {
      var businessCase = subCase.getBusinessCase();
      businessCase.changeStateAfterChildIsDone(tx);
    }
  }

  @Override
  public void changeStateAfterChildIsDestroyed(IPersistentTransaction tx)
  {
    new DestroyOperation(subCase, tx).destroy();

    if (!subCase.isBusinessCase())
    {
      var businessCase = subCase.getBusinessCase();
      businessCase.changeStateAfterChildIsDestroyed(tx);
    }
  }

  @Override
  public void childIsDeleted(IPersistentTransaction tx)
  {
    // The case is deleted and a CaseStateChangingEvent is published on the global event bus, both
    // before the business case is told.
    new CaseDeleter((WorkflowManager) IWorkflowManager.instance(), tx).delete(subCase);
    IEventBus.getInstance().publish(new CaseStateChangingEvent(subCase));

    if (!subCase.isBusinessCase())
    {
      var businessCase = subCase.getBusinessCase();
      businessCase.childIsDeleted(tx);
    }
  }

  @Override
  public void updateWorkingTime(IPersistentTransaction tx, long durationInSeconds)
  {
    // The same duration in seconds is applied first to the sub case, then to its business case.
    new UpdateWorkingTimeOperation(tx, subCase, durationInSeconds).update();

    if (!subCase.isBusinessCase())
    {
      var businessCase = subCase.getBusinessCase();
      businessCase.updateWorkingTime(tx, durationInSeconds);
    }
  }
}
