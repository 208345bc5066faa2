/*
 * Plugs JDT's public RenameAction into the designer's refactoring framework under RENAME, using
 * one shared instance registered and unregistered by identity. Renaming is offered only for
 * resources that all lie inside a source folder and none of which adapts to IJavaElement.
 */
package ch.veltavan.ivy.designer.java.refactor.internal;

import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;
import ch.veltavan.ivy.designer.refactor.restricted.ResourceRefactoringUtil;

import org.eclipse.jdt.ui.actions.RenameAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class JavaRenameRefactoringRunner implements IRefactoringRunner
{
  private static final JavaRenameRefactoringRunner INSTANCE = new JavaRenameRefactoringRunner();

  public static void register()
  {
    RefactoringRunnerProvider.getInstance().registerRefactoringRunner(RefactoringOperation.RENAME, INSTANCE);
  }

  public static void unregister()
  {
    RefactoringRunnerProvider.getInstance().unregisterRefactoringRunner(RefactoringOperation.RENAME, INSTANCE);
  }

  @Override
  public void runRefactoring(RefactoringOperation operation, ISelection selection, IWorkbenchSite workbenchSite) throws InterruptedException
  {
    // RenameAction comes from JDT's public actions package, so it needs no restriction
    // suppression, unlike the internal reorg actions.
    var action = new RenameAction(workbenchSite);
    // A selection that is not structured is skipped without renaming.
    if (selection instanceof IStructuredSelection)
    {
      // The action first receives the converted selection through selectionChanged and then runs
      // on it.
      IStructuredSelection structuredSelection = (IStructuredSelection) ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
      action.selectionChanged(structuredSelection);
      action.run(structuredSelection);
    }
  }

  @Override
  public boolean canRefactor(RefactoringOperation operation, ISelection selection)
  {
    if (operation != RefactoringOperation.RENAME)
    {
      return false;
    }

    // Converting to resources is required, because both checks below cast each element to
    // IResource.
    selection = ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
    // For example, a single non-Java file in a source folder qualifies, but the same file selected
    // alongside an element that adapts to IJavaElement does not.
    if (JavaRefactoringRunnerUtils.isInsideSourceFolder(selection)
            && !JavaRefactoringRunnerUtils.hasJavaElementSelected(selection))
    {
      return true;
    }
    return false;
  }

}
