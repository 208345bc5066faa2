/*
 * Command handler for the MOVE operation, titled "Moving Failed" on error. It is enabled only when
 * the base checks pass (single selection, Ivy project, available runner) and the selection is not
 * immutable.
 */
package ch.veltavan.ivy.designer.refactor.internal.ui.actions;

import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.util.ImmutableUtil;

import org.eclipse.jface.viewers.ISelection;

public class MoveRefactoringHandler extends AbstractRefactoringHandler
{
  public MoveRefactoringHandler()
  {
    super(RefactoringOperation.MOVE);
  }

  @Override
  protected void getErrorTitleAndMessage(ISelection selection, Exception ex, String[] titleAndMessage)
  {
    titleAndMessage[0] = "Moving Failed";
    titleAndMessage[1] = ex.getMessage();
  }

  @Override
  public boolean canRefactor(ISelection selection)
  {
    // The base check runs first, so immutability is only tested for selections that already
    // qualify.
    if (super.canRefactor(selection) && !ImmutableUtil.isImmutable(selection))
      return true;
    return false;
  }
}
