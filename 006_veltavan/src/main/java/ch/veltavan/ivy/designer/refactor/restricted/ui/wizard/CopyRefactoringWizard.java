/*
 * A copy refactoring wizard that adds a single input page built from the wizard's copy support and
 * registers the copy help topic on the page container.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.eclipse.ltk.core.refactoring.participants.CopyRefactoring;
import org.eclipse.swt.widgets.Composite;

public class CopyRefactoringWizard extends IvyRefactoringWizard<ICopySupport>
{
  public CopyRefactoringWizard(CopyRefactoring refactoring)
  {
    super(refactoring);
  }

  @Override
  public void createPageControls(Composite pageContainer)
  {
    super.createPageControls(pageContainer);
    pageContainer.addHelpListener(e -> DesignerHelp.refactoringWizardsCopy());
  }
  
  @Override
  protected void addUserInputPages()
  {
    addPage(new CopyRefactoringWizardPage(getWizardSupport()));
  }
}
