package ch.veltavan.ivy.designer.refactor.internal.ui.actions;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.util.ImmutableUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;

/**
 * Delete refactoring that handles delete refactoring within the same family of resources. E.g. a
 * form within a form project, a process in a process project, etc.
 */
public class DeleteRefactoringHandler extends AbstractRefactoringHandler
{

  public DeleteRefactoringHandler()
  {
    super(RefactoringOperation.DELETE);
  }

  @Override
  protected void getErrorTitleAndMessage(ISelection selection, Exception ex,
          String[] titleAndMessage)
  {
    titleAndMessage[0] = "Deleting Failed";
    titleAndMessage[1] = ex.getMessage();
  }

  @Override
  public boolean canRefactor(ISelection selection)
  {
    // Unlike the base check, a multi-selection is allowed here; only an empty one is rejected.
    if (selection.isEmpty())
      return false;
    IResource resource = EclipseSelectionUtil.getFirstResource(selection);
    if (resource == null)
      return false;
    // A resource outside an Ivy project returns true without a runner lookup.
    if (!hasIvyNature(resource.getProject()))
      // No ivy resources - use eclipse delete
      return true;

    // Check if the project is mutable before checking runner project nature
    boolean isMutable = (resource instanceof IProject || !ImmutableUtil.isImmutable(selection));
    // A selected project skips the immutability check and only needs a runner.
    if (isMutable && hasRunner(selection))
      return true;
    return false;
  }
}
