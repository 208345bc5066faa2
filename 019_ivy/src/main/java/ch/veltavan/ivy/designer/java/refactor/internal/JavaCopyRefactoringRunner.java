/*
 * Plugs a JDT copy action into the designer's refactoring framework for resources that lie in Java
 * source folders. One shared instance is registered with the RefactoringRunnerProvider under COPY
 * and unregistered under the same key. The copy itself is done by JDT's PasteAction on the
 * selection after it has been converted to resources.
 */
package ch.veltavan.ivy.designer.java.refactor.internal;

import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;
import ch.veltavan.ivy.designer.refactor.restricted.ResourceRefactoringUtil;

import org.eclipse.jdt.internal.ui.refactoring.reorg.PasteAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class JavaCopyRefactoringRunner implements IRefactoringRunner
{
  /**
   * The same instance must go to both register and unregister so that the provider removes the
   * entry it added.
   */
  private static final JavaCopyRefactoringRunner INSTANCE = new JavaCopyRefactoringRunner();

  public static void register()
  {
    RefactoringRunnerProvider.getInstance().registerRefactoringRunner(RefactoringOperation.COPY, INSTANCE);
  }

  public static void unregister()
  {
    RefactoringRunnerProvider.getInstance().unregisterRefactoringRunner(RefactoringOperation.COPY, INSTANCE);
  }

  @Override
  public void runRefactoring(RefactoringOperation operation, ISelection selection, IWorkbenchSite workbenchSite) throws InterruptedException
  {
    @SuppressWarnings("restriction")
    var pasteAction = new PasteAction(workbenchSite);
    // A selection that is not structured is ignored, and nothing is pasted.
    if (selection instanceof IStructuredSelection)
    {
      // The converted selection is given to selectionChanged before run so the action works on the
      // same resources it is asked to paste.
      IStructuredSelection structuredSelection = (IStructuredSelection) ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
      pasteAction.selectionChanged(structuredSelection);
      pasteAction.run(structuredSelection);
    }
  }

  @Override
  public boolean canRefactor(RefactoringOperation operation, ISelection selection)
  {
    if (operation != RefactoringOperation.COPY)
    {
      return false;
    }

    // Conversion must come first, because the source-folder check casts every element to
    // IResource.
    selection = ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);

    // True only for a non-empty selection whose resources all lie in a source folder.
    return JavaRefactoringRunnerUtils.isInsideSourceFolder(selection);
  }

}
