/*
 * Plugs JDT's DeleteAction into the designer's refactoring framework for resources inside Java
 * source folders. A single shared instance is registered under DELETE, and unregistering must pass
 * that same instance. Both the check and the run convert the selection to resources first.
 */
package ch.veltavan.ivy.designer.java.refactor.internal;

import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;
import ch.veltavan.ivy.designer.refactor.restricted.ResourceRefactoringUtil;

import org.eclipse.jdt.internal.ui.refactoring.reorg.DeleteAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class JavaDeleteRefactoringRunner implements IRefactoringRunner
{
  private static final JavaDeleteRefactoringRunner INSTANCE = new JavaDeleteRefactoringRunner();

  public static void register()
  {
    RefactoringRunnerProvider.getInstance().registerRefactoringRunner(RefactoringOperation.DELETE, INSTANCE);
  }

  public static void unregister()
  {
    RefactoringRunnerProvider.getInstance().unregisterRefactoringRunner(RefactoringOperation.DELETE, INSTANCE);
  }

  @Override
  public void runRefactoring(RefactoringOperation operation, ISelection selection, IWorkbenchSite workbenchSite) throws InterruptedException
  {
    @SuppressWarnings("restriction")
    var action = new DeleteAction(workbenchSite);
    // A selection that is not structured makes the call do nothing.
    if (selection instanceof IStructuredSelection)
    {
      var structuredSelection = (IStructuredSelection) ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
      // The action is updated with the converted selection before it runs, so it acts on resources
      // and not on the original entries.
      action.selectionChanged(structuredSelection);
      action.run(structuredSelection);
    }
  }

  @Override
  public boolean canRefactor(RefactoringOperation operation, ISelection selection)
  {
    if (operation != RefactoringOperation.DELETE)
    {
      return false;
    }
    // The source-folder check casts each element to IResource, so this conversion has to happen
    // first.
    selection = ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
    return JavaRefactoringRunnerUtils.isInsideSourceFolder(selection);
  }
}
