/*
 * Keeps a business case in step with its sub cases and own tasks. When a child is done, destroyed
 * or deleted, it checks for remaining active sub cases or tasks; if there are none it completes,
 * destroys or deletes the business case. A transaction property tells a destroy started on the
 * business case itself apart from one started on a child. Done, destroy and working time updates
 * run in the same transaction for INITIAL cases; for other kinds they are handed to an
 * ExecuteInOwnTransactionAfterCommit command.
 */
package ch.veltavan.ivy.workflow.internal.caze.businesscase;

import ch.veltavan.bus.IEventBus;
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

/**
 * Behaviour specific for a {@link CaseKind#BUSINESS} case.
 * A business case works as a container of {@link CaseKind#SUB} cases and must therefore aggregate
 * all child cases.
 */
public class BusinessCaseSpecificBehaviour implements ICaseKindSpecificBehaviour
{
  private static final String PROPERTY_BUSINESS_CASE_DESTROY = "business_case_destroy";
  private final Case businessCase;

  public BusinessCaseSpecificBehaviour(Case businessCase)
  {
    this.businessCase = businessCase;
  }

  @Override
  public List<ICase> getSubCases()
  {
    // Sub cases are found by a filter on the business case id column equal to this case's key.
    return businessCase.getManager().getCases()
            .find().withFilter(DbCaseData.COLUMN_BUSINESS_CASE_ID, businessCase.getKey()).all();
  }

  @Override
  public void destroy(IPersistentTransaction tx)
  {
    // The marker is set first, so changeStateAfterChildIsDestroyed, when called with this
    // transaction, takes the branch for a destroy started here.
    tx.setProperty(PROPERTY_BUSINESS_CASE_DESTROY, "true");
    businessCase.tasks().ownActive(tx).stream().forEach(ITask::destroy);
    businessCase.subCases().getActive().stream().forEach(ICase::destroy);
  }

  /**
   * Whenever a sub case is done, it may be possible that its business case can be done as well.
   * This will be validated and if true, it will try to set it to done.
   */
  @Override
  public void changeStateAfterChildIsDone(IPersistentTransaction tx)
  {
    // Any active sub case or own task keeps the business case open.
    if (hasActiveChildren(tx))
    {
      return;
    }

    businessCase.ensureRunning(tx);
    // Listeners get the request after ensureRunning and can stop the default done action by
    // setting prevent-default.
    BusinessCaseDoneRequestEvent event = publish(new BusinessCaseDoneRequestEvent(businessCase));

    if (event.isPreventDefaultAction())
    {
      return;
    }

    executeInOwnTransactionIfHasSubCase(tx, innerTx -> new BusinessCaseDoneOperation(businessCase, innerTx).done());
  }

  private boolean hasActiveChildren(IPersistentTransaction tx)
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
    // Without the marker, a child was destroyed on its own: an INITIAL case is destroyed directly,
    // and any other kind is treated like a finished child.
    if (tx.getProperty(PROPERTY_BUSINESS_CASE_DESTROY) == null)
    {
      if (hasActiveChildren(tx))
      {
        return;
      }

      if (businessCase.getKind() == CaseKind.INITIAL)
      {
        new DestroyOperation(businessCase, tx).destroy();
      }
      else
      {
        changeStateAfterChildIsDone(tx);
      }
    }
    else
    {
      // businessCase.destroy() was called
      businessCase.ensureRunning(tx);
      // Even in a destroy started here, the business case is destroyed only after the last active
      // child is gone and no listener prevents it.
      if (hasActiveChildren(tx))
      {
        return;
      }

      BusinessCaseDestroyRequestEvent event = publish(new BusinessCaseDestroyRequestEvent(businessCase));
      if (event.isPreventDefaultAction())
      {
        return;
      }

      executeInOwnTransactionIfHasSubCase(tx, innerTx -> new DestroyOperation(businessCase, innerTx).destroy());
    }
  }

  @Override
  public void childIsDeleted(IPersistentTransaction tx)
  {
    if (hasActiveChildren(tx))
    {
      return;
    }

    // No child cases and tasks anymore therefore not a business case anymore
    if (businessCase.subCases().getAll().isEmpty() && businessCase.tasks().all().isEmpty())
    {
      // With neither sub cases nor tasks left at all, the business case is deleted instead of
      // being completed.
      new CaseDeleter((WorkflowManager) IWorkflowManager.instance(), tx).delete(businessCase);
    }
    else
    {
      changeStateAfterChildIsDone(tx);
    }
  }

  @Override
  public void updateWorkingTime(IPersistentTransaction tx, long durationInSeconds)
  {
    executeInOwnTransactionIfHasSubCase(tx,
            trans -> new UpdateWorkingTimeOperation(trans, businessCase, durationInSeconds).update());
  }

  private boolean hasActiveSubCases()
  {
    return !businessCase.subCases().getActive().isEmpty();
  }

  private boolean hasActiveTasks(IPersistentTransaction tx)
  {
    return !businessCase.tasks().ownActive(tx).isEmpty();
  }

  private void executeInOwnTransactionIfHasSubCase(IPersistentTransaction tx, ITransactionExecutableWithoutResult executable)
  {
    // An INITIAL case runs the action in the caller's transaction; any other kind wraps it in
    // ExecuteInOwnTransactionAfterCommit and passes it to tx as a command, not running it now.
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
   * Returns the same event instance, so the caller can read isPreventDefaultAction after
   * publishing.
   */
  private <T> T publish(T event)
  {
    IEventBus.getInstance().publish(event);
    return event;
  }
}
