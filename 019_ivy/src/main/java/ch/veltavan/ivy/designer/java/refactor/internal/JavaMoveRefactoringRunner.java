/*
 * Plugs JDT's ReorgMoveAction into the designer's refactoring framework under MOVE, through one
 * shared instance that is registered and unregistered by identity. Unlike copy and delete, a move
 * is offered only when no selected resource adapts to IJavaElement.
 */
package ch.veltavan.ivy.designer.java.refactor.internal;

import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;
import ch.veltavan.ivy.designer.refactor.restricted.ResourceRefactoringUtil;

import org.eclipse.jdt.internal.ui.refactoring.reorg.ReorgMoveAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class JavaMoveRefactoringRunner implements IRefactoringRunner
{
  private static final JavaMoveRefactoringRunner INSTANCE = new JavaMoveRefactoringRunner();

  public static void register()
  {
    RefactoringRunnerProvider.getInstance().registerRefactoringRunner(RefactoringOperation.MOVE, INSTANCE);
  }

  public static void unregister()
  {
    RefactoringRunnerProvider.getInstance().unregisterRefactoringRunner(RefactoringOperation.MOVE, INSTANCE);
  }

  @Override
  public void runRefactoring(RefactoringOperation operation, ISelection selection, IWorkbenchSite workbenchSite) throws InterruptedException
  {
    @SuppressWarnings("restriction")
    var action = new ReorgMoveAction(workbenchSite);
    // A selection that is not structured leads to no move.
    if (selection instanceof IStructuredSelection)
    {
      // The converted selection drives both selectionChanged and run, so the action state matches
      // what is moved.
      IStructuredSelection structuredSelection = (IStructuredSelection) ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
      action.selectionChanged(structuredSelection);
      action.run(structuredSelection);
    }
  }

  @Override
  public boolean canRefactor(RefactoringOperation operation, ISelection selection)
  {
    if (operation != RefactoringOperation.MOVE)
    {
      return false;
    }

    // Both checks below cast elements to IResource, so the selection is converted first.
    selection = ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
    // Example: two files in a source folder where neither adapts to IJavaElement gives true.
    // Adding one element that adapts gives false, and so does an empty selection.
    if (JavaRefactoringRunnerUtils.isInsideSourceFolder(selection)
            && !JavaRefactoringRunnerUtils.hasJavaElementSelected(selection))
    {
      return true;
    }
    return false;
  }
}
