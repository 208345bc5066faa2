package ch.veltavan.ivy.workflow.internal.cases.businesscase;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.internal.cases.CaseKind;
import ch.veltavan.ivy.workflow.internal.cases.DestroyOperation;
import ch.veltavan.ivy.workflow.internal.cases.ExecuteInOwnTransactionAfterCommit;
import ch.veltavan.ivy.workflow.internal.cases.ICaseKindSpecificBehaviour;
import ch.veltavan.ivy.workflow.internal.cases.UpdateWorkingTimeOperation;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.restricted.businesscase.BusinessCaseDoneOperation;
import ch.veltavan.ivy.workflow.restricted.event.BusinessCaseDestroyRequestEvent;
import ch.veltavan.ivy.workflow.restricted.event.BusinessCaseDoneRequestEvent;

import java.util.List;

/**
 * Implements the case-kind behaviour of a business case. It reacts when one of its children,
 * either an own task or a sub case, becomes done, destroyed or zombie, and it moves the business
 * case only when no child is still active. Done and destroy transitions first publish a request
 * event, and a listener can prevent the default action. An INITIAL-kind case runs the transition
 * in the caller's transaction. Any other kind queues it to run in its own transaction after
 * commit. A transaction property separates a destroy started on the business case itself from a
 * single child being destroyed.
 */
public class BusinessCaseSpecificBehaviour implements ICaseKindSpecificBehaviour
{
  /**
   * Transaction property key; destroy sets it and changeStateAfterChildIsDestroyed reads it to
   * choose its branch.
   */
  private static final String PROPERTY_BUSINESS_CASE_DESTROY = "business_case_destroy";
  private final Case businessCase;

  public BusinessCaseSpecificBehaviour(Case businessCase)
  {
    this.businessCase = businessCase;
  }

  @Override
  public List<ICase> getSubCases()
  {
    // Sub cases are the cases whose business case id column equals this case's key.
    return businessCase.getManager().getCases().find().
      withFilter(DbCaseData.COLUMN_BUSINESS_CASE_ID, businessCase.getKey()).all();
  }

  @Override
  public void destroy(IPersistentTransaction transaction)
  {
    // The flag is set before any child is destroyed, so changeStateAfterChildIsDestroyed, if
    // reached in this transaction, takes the cascade branch.
    transaction.setProperty(PROPERTY_BUSINESS_CASE_DESTROY, "true");

    businessCase.tasks().ownActive(transaction).stream().forEach(ITask::destroy);
    businessCase.subCases().getActive().stream().forEach(ICase::destroy);
  }

  @Override
  public void changeStateAfterChildIsDone(IPersistentTransaction transaction)
  {
    if (hasActiveChildren(transaction))
    {
      // While any sub case or own task is active, the business case stays as it is; the last child
      // to finish triggers the transition.
      return; //Ensures that zombie, destroyed sub cases can only be done if there is no other child running
    }

    businessCase.ensureRunning(transaction);
    
    // Listeners may set preventDefaultAction; in that case the business case remains running and
    // nothing is marked done.
    BusinessCaseDoneRequestEvent event = publish(new BusinessCaseDoneRequestEvent(businessCase));
    if (event.isPreventDefaultAction())
    {
      return;
    }

    executeInOwnTransactionIfHasSubCase(transaction, trans -> {
      new BusinessCaseDoneOperation(businessCase, trans).done();
    });
  }

  private boolean hasActiveChildren(IPersistentTransaction transaction)
  {
    if (hasActiveSubCases() || hasActiveTasks(transaction)) 
    {
      return true;
    }
    return false;
  }

  @Override
  public void changeStateAfterChildIsDestroyed(IPersistentTransaction transaction)
  {
    // No flag means that a single child was destroyed on its own, not as part of destroying the
    // business case.
    if (transaction.getProperty(PROPERTY_BUSINESS_CASE_DESTROY) == null)
    {
      if (hasActiveChildren(transaction))
      {
        return; //Ensures that done, zombie sub case can only be destroyed if there is no other child running
      }

      // An INITIAL-kind case is destroyed together with its last child, while a business case with
      // sub cases is finished as done instead.
      if (businessCase.getKind() == CaseKind.INITIAL)
      {
        new DestroyOperation(businessCase, transaction).destroy();
      }
      else
      {
        changeStateAfterChildIsDone(transaction);
      }
    }
    else {
      // In the cascade branch, running is ensured before the children are checked, and the case is
      // destroyed only after the last active child is gone.
      businessCase.ensureRunning(transaction);
      if (hasActiveChildren(transaction))
      {
        return;
      }
      
      BusinessCaseDestroyRequestEvent event = publish(new BusinessCaseDestroyRequestEvent(businessCase));
      if (event.isPreventDefaultAction())
      {
        return;
      }
      
      executeInOwnTransactionIfHasSubCase(transaction, trans -> {
        new DestroyOperation(businessCase, trans).destroy();
      });
    }
  }

  @Override
  public void changeStateAfterChildIsZombie(IPersistentTransaction transaction)
  {
    if (hasActiveChildren(transaction))
    {
      return;//Ensures that done sub case can only be zombie if there is no other child running
    }

    // Any sub case that is not ZOMBIE means the business case is finished as done; it becomes
    // zombie only when all sub cases are zombie, or when it has no sub cases.
    if (anySubCaseIsNotZombie())
    {
      changeStateAfterChildIsDone(transaction);
      return;
    }

    executeInOwnTransactionIfHasSubCase(transaction, trans -> {
      new BusinessCaseZombieOperation(businessCase, trans).zombie();
    });
  }

  @Override
  public void updateWorkingTime(IPersistentTransaction transaction, long durationInSeconds)
  {
    //Runs in its own transaction after commit if the business case has sub cases
    executeInOwnTransactionIfHasSubCase(transaction, trans -> {
      new UpdateWorkingTimeOperation(trans, businessCase, durationInSeconds).update();
    });
  }
  
  private boolean hasActiveSubCases()
  {
    return !businessCase.subCases().getActive().isEmpty();
  }
  
  private boolean anySubCaseIsNotZombie()
  {
    return businessCase.subCases().getAll().stream().map(ICase::getState).anyMatch(state -> state != CaseState.ZOMBIE);
  }
  
  private boolean hasActiveTasks(IPersistentTransaction transaction)
  {
    return !businessCase.tasks().ownActive(transaction).isEmpty();
  }
  
  /**
   * An INITIAL-kind case runs the executable directly in the current transaction; any other kind
   * wraps it in a command that the transaction runs after commit, in its own transaction.
   */
  private void executeInOwnTransactionIfHasSubCase(IPersistentTransaction transaction, 
          ITransactionExecutableWithoutResult executable)
  {
    if (businessCase.getKind() == CaseKind.INITIAL)
    {
      executable.execute(transaction);
    }
    else
    {
      transaction.executeCommand(new ExecuteInOwnTransactionAfterCommit(businessCase, executable));
    }
  }

  /**
   * Returns the same event object, so the caller can read the flags that subscribers set during
   * publish.
   */
  private <T> T publish(T event)
  {
    IEventBus.getInstance().publish(event);
    return event;
  }
}
