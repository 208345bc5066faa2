/*
 * Rename wizard that adds a save-all page first, only when dirty files are reported, then the name
 * input page and the broken-references summary. RenameRefactoringWizardPage.getNextPage skips the
 * summary by stepping past the page that follows it. The summary must therefore stay directly
 * after the input page.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.eclipse.swt.widgets.Composite;

public class RenameRefactoringWizard extends IvyRefactoringWizard<IRenameSupport>
{
  public RenameRefactoringWizard(RenameRefactoring refactoring)
  {
    super(refactoring);
  }

  @Override
  public void createPageControls(Composite pageContainer)
  {
    super.createPageControls(pageContainer);
    pageContainer.addHelpListener(e -> DesignerHelp.refactoringWizardsRename());
  }

  @Override
  protected void addUserInputPages()
  {
    SaveAllRefactoringWizardPage saveAllPage = new SaveAllRefactoringWizardPage(getWizardSupport().getWizardPageTitle("refactor.wizard.page.saveall"));
    if (saveAllPage.isDirtyFilesToSave())
    {
      addPage(saveAllPage);
    }
    addPage(new RenameRefactoringWizardPage(getWizardSupport()));
    addPage(new BrokenReferencesSummaryRefactoringWizardPage(getWizardSupport()));
  }
}
