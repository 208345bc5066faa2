/*
 * Wraps the JDT paste action as the runner for the COPY operation. canRefactor accepts COPY for
 * any selection, and runRefactoring converts the entries of a structured selection to resources,
 * hands that selection to the action and then runs it.
 */
package ch.veltavan.ivy.designer.refactor.internal;

import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.ResourceRefactoringUtil;

import org.eclipse.jdt.internal.ui.refactoring.reorg.PasteAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class EclipseCopyRefactoringRunner implements IRefactoringRunner
{
  @Override
  public void runRefactoring(RefactoringOperation operation, ISelection selection,
          IWorkbenchSite workbenchSite) throws InterruptedException
  {
    // The action is built before the type check, so for a selection that is not an
    // IStructuredSelection it is created but never run and the method does nothing.
    PasteAction pasteAction = new PasteAction(workbenchSite);
    if (selection instanceof IStructuredSelection)
    {
      IStructuredSelection structuredSelection = (IStructuredSelection) ResourceRefactoringUtil
              .convertSelectionEntriesToResources(selection);
      // selectionChanged comes before run so the action's state reflects the converted resources
      // rather than the raw selection entries.
      pasteAction.selectionChanged(structuredSelection);
      pasteAction.run(structuredSelection);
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
    if (operation == RefactoringOperation.COPY)
    {
      return true;
    }
    return false;
  }

}
