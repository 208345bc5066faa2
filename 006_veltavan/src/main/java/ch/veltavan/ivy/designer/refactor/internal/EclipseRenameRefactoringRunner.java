/*
 * Wraps the JDT rename action as the runner for the RENAME operation. canRefactor converts the
 * selection's entries to resources and accepts it only when the operation is RENAME, all resources
 * lie in one project and the selection is not immutable. runRefactoring repeats the conversion for
 * a structured selection, passes it to the action and runs it.
 */
package ch.veltavan.ivy.designer.refactor.internal;

import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.ResourceRefactoringUtil;
import ch.veltavan.ivy.designer.util.ImmutableUtil;

import org.eclipse.jdt.ui.actions.RenameAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class EclipseRenameRefactoringRunner implements IRefactoringRunner
{
  @Override
  public void runRefactoring(RefactoringOperation operation, ISelection selection,
          IWorkbenchSite workbenchSite) throws InterruptedException
  {
    RenameAction renameAction = new RenameAction(workbenchSite);
    if (selection instanceof IStructuredSelection)
    {
      IStructuredSelection structuredSelection = (IStructuredSelection) ResourceRefactoringUtil
              .convertSelectionEntriesToResources(selection);
      // selectionChanged must come before run so the rename starts on the converted resources.
      renameAction.selectionChanged(structuredSelection);
      renameAction.run(structuredSelection);
    }
  }

  @Override
  public boolean canRefactor(RefactoringOperation operation, ISelection selection)
  {
    // All three conditions must hold. An immutable selection, or one spanning several projects,
    // returns false even for RENAME.
    selection = ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
    if (operation == RefactoringOperation.RENAME &&
            ResourceRefactoringUtil.containsOnlyOneProject(selection) &&
            !ImmutableUtil.isImmutable(selection))
    {
      return true;
    }
    return false;
  }
}
