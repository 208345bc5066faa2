/*
 * Removes a case with its tasks and, for a business case, its sub cases, running every delete in
 * the transaction given at construction. Tasks go first, then sub cases, then the case itself.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

public class CaseDeleter
{
  private final WorkflowManager manager;
  private final IPersistentTransaction tx;

  public CaseDeleter(WorkflowManager manager, IPersistentTransaction tx)
  {
    this.manager = manager;
    this.tx = tx;
  }

  public void delete(ICase caze)
  {
    // tasks are deleted before their case
    for (ITask task : caze.tasks().all())
    {
      deleteTask(task);
    }
    
    // a business case takes its sub cases with it
    if (caze.isBusinessCase())
    {
      for (ICase subCase : caze.getBusinessCase().subCases().getAll())
      {
        manager.getCases().deleteChild(tx, subCase.getId());
      }
    }

    // The case itself is deleted last, after its tasks and any sub cases.
    manager.getCases().deleteChild(tx, caze.getId());
  }

  private void deleteTask(ITask task)
  {
    manager.getTasks().deleteChild(tx, task.getId());
  }
}
