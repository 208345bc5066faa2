/*
 * Move wizard that adds a save-all page only when dirty files are reported, then always the
 * destination page and the broken-references summary, in that order.
 * MoveRefactoringWizardPage.getNextPage skips the summary by stepping past the page that directly
 * follows it. Unlike in the delete wizard, the summary is added even when no broken references
 * exist.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.eclipse.ltk.core.refactoring.participants.MoveRefactoring;
import org.eclipse.swt.widgets.Composite;

public class MoveRefactoringWizard extends IvyRefactoringWizard<IMoveSupport>
{
  public MoveRefactoringWizard(MoveRefactoring refactoring)
  {
    super(refactoring);
  }

  @Override
  public void createPageControls(Composite pageContainer)
  {
    super.createPageControls(pageContainer);
    pageContainer.addHelpListener(e -> DesignerHelp.refactoringWizardsMove());
  }

  @Override
  protected void addUserInputPages()
  {
    SaveAllRefactoringWizardPage saveAllPage = new SaveAllRefactoringWizardPage(getWizardSupport().getWizardPageTitle("refactor.wizard.page.saveall"));
    if (saveAllPage.isDirtyFilesToSave())
    {
      addPage(saveAllPage);
    }
    addPage(new MoveRefactoringWizardPage(getWizardSupport()));
    addPage(new BrokenReferencesSummaryRefactoringWizardPage(getWizardSupport()));
  }
}
