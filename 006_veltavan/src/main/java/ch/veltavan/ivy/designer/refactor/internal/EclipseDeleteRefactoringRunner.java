/*
 * Wraps the JDT delete action as the runner for the DELETE operation. canRefactor answers true for
 * DELETE regardless of the selection, and runRefactoring converts a structured selection's entries
 * to resources, passes them to the action and runs it.
 */
package ch.veltavan.ivy.designer.refactor.internal;

import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.ResourceRefactoringUtil;

import org.eclipse.jdt.internal.ui.refactoring.reorg.DeleteAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class EclipseDeleteRefactoringRunner implements IRefactoringRunner
{
  @Override
  public void runRefactoring(RefactoringOperation operation, ISelection selection,
          IWorkbenchSite workbenchSite) throws InterruptedException
  {
    // Created even when the selection is not structured; in that case it is dropped and nothing is
    // deleted.
    DeleteAction deleteAction = new DeleteAction(workbenchSite);
    if (selection instanceof IStructuredSelection)
    {
      IStructuredSelection structuredSelection = (IStructuredSelection)
              ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
      // The action must see the converted selection through selectionChanged before run, so that
      // both work on resources rather than the original entries.
      deleteAction.selectionChanged(structuredSelection);
      deleteAction.run(structuredSelection);
    }
  }

  @Override
  public int priority()
  {
    return -1;
  }

  @Override
  public boolean canRefactor(RefactoringOperation operation, ISelection selection)
  {
    if (operation == RefactoringOperation.DELETE)
    {
      return true;
    }
    return false;
  }
}
