/*
 * Defines how a sub case reacts to lifecycle changes. For done, destroyed, zombie and working-time
 * updates, it first applies the change to this case. It then calls the same method on its business
 * case, unless this case is itself the business case. A sub case reports no sub cases of its own,
 * and destroying it destroys only its own active tasks.
 */
package ch.veltavan.ivy.workflow.internal.cases.subcases;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.internal.cases.DestroyOperation;
import ch.veltavan.ivy.workflow.internal.cases.DoneOperation;
import ch.veltavan.ivy.workflow.internal.cases.ICaseKindSpecificBehaviour;
import ch.veltavan.ivy.workflow.internal.cases.UpdateWorkingTimeOperation;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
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
    // A sub case never owns sub cases, so an empty immutable list is returned.
    return List.of();
  }

  @Override
  public void destroy(IPersistentTransaction transaction)
  {
    // Only the case's own active tasks are destroyed. The cast requires each of them to be the
    // internal Task implementation.
    subCase.tasks().ownActive(transaction).stream().map(Task.class::cast).forEach(t -> t.destroy(transaction));
  }

  @Override
  public void changeStateAfterChildIsDone(IPersistentTransaction transaction)
  {
    new DoneOperation(subCase, transaction).done();
    // Propagation stops when this case is the business case, so the business case is never asked
    // to handle its own change a second time.
    if(!subCase.isBusinessCase())
    {
      Case businessCase = subCase.getBusinessCase();
      businessCase.changeStateAfterChildIsDone(transaction);
    }
  }

  @Override
  public void changeStateAfterChildIsDestroyed(IPersistentTransaction transaction)
  {
    new DestroyOperation(subCase, transaction).destroy();
    if(!subCase.isBusinessCase())
    {
      Case businessCase = subCase.getBusinessCase();
      businessCase.changeStateAfterChildIsDestroyed(transaction);
    }
  }

  @Override
  public void changeStateAfterChildIsZombie(IPersistentTransaction transaction)
  {
    // The data is locked before it is changed. The setters return new data objects, so each result
    // is reassigned; the state becomes ZOMBIE and the working time is cleared.
    CaseData data = subCase.getAndLockData(transaction);
    data = data.setState(CaseState.ZOMBIE);
    data = data.setWorkingTime(null);

    // The reset event is recorded only for a case that is already persistent.
    if(subCase.isPersistent(transaction))
    {
      subCase.workflowEvents().create(transaction, WorkflowEventKind.EVENT_RESET_CASE);
    }
    // The new data is written first, then the state-changing event is published, and only after
    // that is the parent updated.
    subCase.writeData(transaction, data);

    IEventBus.getInstance().publish(new CaseStateChangingEvent(subCase));

    if(!subCase.isBusinessCase())
    {
      Case businessCase = subCase.getBusinessCase();
      businessCase.changeStateAfterChildIsZombie(transaction);
    }
  }

  @Override
  public void updateWorkingTime(IPersistentTransaction transaction, long durationInSeconds)
  {
    // The same duration in seconds is passed on unchanged to the business case when this is not
    // the business case.
    new UpdateWorkingTimeOperation(transaction, subCase, durationInSeconds).update();
    if(!subCase.isBusinessCase())
    {
      Case businessCase = subCase.getBusinessCase();
      businessCase.updateWorkingTime(transaction, durationInSeconds);
    }
  }
}
