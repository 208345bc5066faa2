/*
 * Wraps the JDT reorg move action as the runner for the MOVE operation. Unlike the copy and delete
 * runners, canRefactor also inspects the selection: after converting its entries to resources, the
 * selection must belong to a single project. runRefactoring converts a structured selection the
 * same way, updates the action with it and runs it.
 */
package ch.veltavan.ivy.designer.refactor.internal;

import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.ResourceRefactoringUtil;

import org.eclipse.jdt.internal.ui.refactoring.reorg.ReorgMoveAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class EclipseMoveRefactoringRunner implements IRefactoringRunner
{
  @Override
  public void runRefactoring(RefactoringOperation operation, ISelection selection,
          IWorkbenchSite workbenchSite) throws InterruptedException
  {
    ReorgMoveAction moveAction = new ReorgMoveAction(workbenchSite);
    if (selection instanceof IStructuredSelection)
    {
      IStructuredSelection structuredSelection = (IStructuredSelection) ResourceRefactoringUtil
              .convertSelectionEntriesToResources(selection);
      // The action receives the converted selection before run, so it moves resources rather than
      // the original entries.
      moveAction.selectionChanged(structuredSelection);
      moveAction.run(structuredSelection);
    }
  }

  @Override
  public boolean canRefactor(RefactoringOperation operation, ISelection selection)
  {
    // The selection is converted first, so the single-project test works on resources rather than
    // on the raw entries. MOVE with a selection spanning two projects therefore yields false.
    selection = ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
    if (operation == RefactoringOperation.MOVE && ResourceRefactoringUtil.containsOnlyOneProject(selection))
    {
      return true;
    }
    return false;
  }
}
