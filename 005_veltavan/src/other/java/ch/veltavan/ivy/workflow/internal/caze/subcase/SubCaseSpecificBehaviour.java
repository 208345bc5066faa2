/*
 * Case-kind behaviour that applies each lifecycle change to the wrapped case first and then hands
 * it up to its business case. Done, destroy, delete and working-time updates all follow this
 * order. The isBusinessCase check stops the upward call, so a case that is its own business case
 * never forwards to itself.
 */
package ch.veltavan.ivy.workflow.internal.caze.subcase;

import ch.veltavan.bus.EventBus;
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
    // A case of this kind reports no sub cases of its own.
    return List.of();
  }

  @Override
  public void destroy(IPersistentTransaction tx)
  {
    // Only the case's own active tasks are destroyed; each is cast to Task to reach destroy.
    subCase.tasks().ownActive(tx).stream()
            .map(Task.class::cast)
            .forEach(t -> t.destroy(tx));
  }

  @Override
  public void changeStateAfterChildIsDone(IPersistentTransaction tx)
  {
    new DoneOperation(subCase, tx).done();

    if (!subCase.isBusinessCase())
    {
      Case businessCase = subCase.getBusinessCase();
      businessCase.changeStateAfterChildIsDone(tx);
    }
  }

  @Override
  public void changeStateAfterChildIsDestroyed(IPersistentTransaction tx)
  {
    new DestroyOperation(subCase, tx).destroy();

    if (!subCase.isBusinessCase())
    {
      Case businessCase = subCase.getBusinessCase();
      businessCase.changeStateAfterChildIsDestroyed(tx);
    }
  }

  @Override
  public void childIsDeleted(IPersistentTransaction tx)
  {
    // The case is deleted before the state-changing event is published and before the business
    // case is notified.
    new CaseDeleter((WorkflowManager) IWorkflowManager.instance(), tx).delete(subCase);

    EventBus.instance().publish(new CaseStateChangingEvent(subCase));

    if (!subCase.isBusinessCase())
    {
      Case businessCase = subCase.getBusinessCase();
      businessCase.childIsDeleted(tx);
    }
  }

  @Override
  public void updateWorkingTime(IPersistentTransaction tx, long durationInSeconds)
  {
    // The same duration in seconds goes to this case's operation and then, unchanged, to the
    // business case.
    new UpdateWorkingTimeOperation(tx, subCase, durationInSeconds).update();

    if (!subCase.isBusinessCase())
    {
      Case businessCase = subCase.getBusinessCase();
      businessCase.updateWorkingTime(tx, durationInSeconds);
    }
  }
}
