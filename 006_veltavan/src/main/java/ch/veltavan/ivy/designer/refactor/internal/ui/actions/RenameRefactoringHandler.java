package ch.veltavan.ivy.designer.refactor.internal.ui.actions;

import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.util.ImmutableUtil;

import org.eclipse.jface.viewers.ISelection;

/**
 * Rename refactoring that handles rename refactoring within the same family of resources. E.g. a
 * form within a form project, a process in a process project, etc.
 */
public class RenameRefactoringHandler extends AbstractRefactoringHandler
{

  public RenameRefactoringHandler()
  {
    super(RefactoringOperation.RENAME);
  }

  @Override
  protected void getErrorTitleAndMessage(ISelection selection, Exception ex, String[] titleAndMessage)
  {
    titleAndMessage[0] = "Renaming Failed";
    titleAndMessage[1] = ex.getMessage();
  }

  @Override
  public boolean canRefactor(ISelection selection)
  {
    // Adds an immutability check to the base checks. EclipseRenameRefactoringRunner checks
    // immutability again, on the converted resource selection.
    if (super.canRefactor(selection) && !ImmutableUtil.isImmutable(selection))
      return true;
    return false;
  }
}
