/*
 * Delete wizard whose input pages depend on the processor. The broken-references summary is added
 * only when the search finds references, and the on-disk page only when the support reports
 * deletion as optional. With neither, no input page is added at all.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.eclipse.ltk.core.refactoring.participants.DeleteRefactoring;
import org.eclipse.swt.widgets.Composite;

public class DeleteRefactoringWizard extends IvyRefactoringWizard<IDeleteSupport>
{
  public DeleteRefactoringWizard(DeleteRefactoring refactoring)
  {
    super(refactoring);
  }

  @Override
  public void createPageControls(Composite pageContainer)
  {
    super.createPageControls(pageContainer);
    pageContainer.addHelpListener(e -> DesignerHelp.refactoringWizardsDelete());
  }

  @Override
  protected void addUserInputPages()
  {
    if (!getWizardSupport().searchBrokenReferences().isEmpty())
    {
      addPage(new BrokenReferencesSummaryRefactoringWizardPage(getWizardSupport()));
    }

    if (getWizardSupport().isDeleteOnDiskOptional())
    {
      addPage(new DeleteOnDiskRefactoringWizardPage(getWizardSupport()));
    }
  }
}
