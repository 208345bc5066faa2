/*
 * Command handler for the COPY operation, with errors shown under "Paste Failed". canRefactor
 * decides, through IvyRefactorActionsContributor, whether the Ivy or the JDT paste item is shown.
 * It rejects multi-selections and selections without a resource, accepts non-Ivy projects
 * outright, and otherwise requires a mutable selection and an available runner.
 */
package ch.veltavan.ivy.designer.refactor.internal.ui.actions;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.util.ImmutableUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;

public class PasteRefactoringHandler extends AbstractRefactoringHandler
{
  public PasteRefactoringHandler()
  {
    super(RefactoringOperation.COPY);
  }

  @Override
  protected void getErrorTitleAndMessage(ISelection selection, Exception ex, String[] titleAndMessage)
  {
    titleAndMessage[0] = "Paste Failed";
    titleAndMessage[1] = ex.getMessage();
  }

  @Override
  public boolean canRefactor(ISelection selection)
  {
    if (EclipseSelectionUtil.isMultiSelection(selection))
      return false;
    IResource resource = EclipseSelectionUtil.getFirstResource(selection);
    if (resource == null)
      return false;
    // true here does not mean an Ivy runner exists: the contributor treats it as ivyPastable, so
    // the Ivy paste item is shown even for non-Ivy projects.
    if (!hasIvyNature(resource.getProject()))
      // No ivy resources - use eclipse copy/paste
      return true;
    // Check if the project is mutable before checking runner project nature
    if (ImmutableUtil.isImmutable(selection))
      return false;
    // Reached only for a mutable, single selection in an Ivy project, and true only if a COPY
    // runner accepts the selection.
    return hasRunner(selection);
  }
}
