/*
 * Case-kind behaviour for a business case, which owns its own tasks and the sub cases linked to it
 * by business case id. When a child finishes, is destroyed or is deleted, the case checks for
 * remaining active sub cases or own tasks. If none are left, it finishes, destroys or deletes
 * itself. Finishing and a cascading destroy first publish a request event and stop if a listener
 * prevents the default action. A transaction property set by destroy tells a cascading destroy
 * apart from an ordinary child destroy.
 */
package ch.veltavan.ivy.workflow.internal.caze.businesscase;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseDeleter;
import ch.veltavan.ivy.workflow.internal.caze.CaseKind;
import ch.veltavan.ivy.workflow.internal.caze.DestroyOperation;
import ch.veltavan.ivy.workflow.internal.caze.ExecuteInOwnTransactionAfterCommit;
import ch.veltavan.ivy.workflow.internal.caze.ICaseKindSpecificBehaviour;
import ch.veltavan.ivy.workflow.internal.caze.UpdateWorkingTimeOperation;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.restricted.businesscase.BusinessCaseDoneOperation;
import ch.veltavan.ivy.workflow.restricted.event.BusinessCaseDestroyRequestEvent;
import ch.veltavan.ivy.workflow.restricted.event.BusinessCaseDoneRequestEvent;

import java.util.List;

public class BusinessCaseSpecificBehaviour implements ICaseKindSpecificBehaviour
{
  /**
   * Transaction property marking that this business case's own destroy started the cascade;
   * changeStateAfterChildIsDestroyed reads it to choose the destroy path over the done path.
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
    return businessCase.getManager().getCases().find()
            .withFilter(DbCaseData.COLUMN_BUSINESS_CASE_ID, businessCase.getKey())
            .all();
  }

  @Override
  public void destroy(IPersistentTransaction tx)
  {
    // Set before any child is destroyed, so any callback to changeStateAfterChildIsDestroyed
    // within tx sees it.
    tx.setProperty(PROPERTY_BUSINESS_CASE_DESTROY, "true");
    businessCase.tasks().ownActive(tx).forEach(ITask::destroy);
    businessCase.subCases().getActive().forEach(ICase::destroy);
  }

  @Override
  public void changeStateAfterChildIsDone(IPersistentTransaction tx)
  {
    if (hasActiveChilds(tx))
    {
      return;
    }
    businessCase.ensureRunning(tx);

    // The event is published only after ensureRunning; the returned instance carries whether a
    // listener vetoed completion.
    BusinessCaseDoneRequestEvent event = publish(new BusinessCaseDoneRequestEvent(businessCase));
    if (event.isPreventDefaultAction())
    {
      return;
    }

    executeInOwnTransactionIfHasSubCase(tx, innerTx -> {
      new BusinessCaseDoneOperation(businessCase, innerTx).done();
    });
  }

  private boolean hasActiveChilds(IPersistentTransaction tx)
  {
    if (hasActiveSubCases() || hasActiveTasks(tx))
    {
      return true;
    }
    return false;
  }

  @Override
  public void changeStateAfterChildIsDestroyed(IPersistentTransaction tx)
  {
    // Without the property, a destroyed child counts like a finished one: once nothing is active,
    // an INITIAL case destroys itself and other kinds take the done path.
    if (tx.getProperty(PROPERTY_BUSINESS_CASE_DESTROY) == null)
    {
      if (hasActiveChilds(tx))
      {
        return;
      }
      if (businessCase.getKind() == CaseKind.INITIAL)
      {
        new DestroyOperation(businessCase, tx).destroy();
        return;
      }

      changeStateAfterChildIsDone(tx);
    }
    else
    {
      // Here ensureRunning comes before the check for remaining children, unlike on the done path.
      businessCase.ensureRunning(tx);

      if (hasActiveChilds(tx))
      {
        return;
      }

      BusinessCaseDestroyRequestEvent event = publish(new BusinessCaseDestroyRequestEvent(businessCase));
      if (event.isPreventDefaultAction())
      {
        return;
      }

      executeInOwnTransactionIfHasSubCase(tx, innerTx -> {
        new DestroyOperation(businessCase, innerTx).destroy();
      });
    }
  }

  @Override
  public void childIsDeleted(IPersistentTransaction tx)
  {
    if (hasActiveChilds(tx))
    {
      return;
    }

    // With no children left at all, the business case is deleted; if only inactive children
    // remain, it is completed instead.
    if (businessCase.subCases().getAll().isEmpty() && businessCase.tasks().all().isEmpty())
    {
      CaseDeleter caseDeleter = new CaseDeleter((WorkflowManager) IWorkflowManager.instance(), tx);
      caseDeleter.delete(businessCase);
      return;
    }

    changeStateAfterChildIsDone(tx);
  }

  @Override
  public void updateWorkingTime(IPersistentTransaction tx, long durationInSeconds)
  {
    executeInOwnTransactionIfHasSubCase(tx, trans -> {
      new UpdateWorkingTimeOperation(trans, businessCase, durationInSeconds).update();
    });
  }

  private boolean hasActiveSubCases()
  {
    return !businessCase.subCases().getActive().isEmpty();
  }

  private boolean hasActiveTasks(IPersistentTransaction tx)
  {
    return !businessCase.tasks().ownActive(tx).isEmpty();
  }

  /**
   * INITIAL cases run the work in the caller's transaction; other kinds queue it on tx as an
   * ExecuteInOwnTransactionAfterCommit command.
   */
  private void executeInOwnTransactionIfHasSubCase(IPersistentTransaction tx, ITransactionExecutableWithoutResult executable)
  {
    if (businessCase.getKind() == CaseKind.INITIAL)
    {
      executable.execute(tx);
    }
    else
    {
      tx.executeCommand(new ExecuteInOwnTransactionAfterCommit(businessCase, executable));
    }
  }

  /**
   * Returns the same event, so the caller can read flags that listeners set during publish.
   */
  private <T> T publish(T event)
  {
    EventBus.instance().publish(event);
    return event;
  }
}
