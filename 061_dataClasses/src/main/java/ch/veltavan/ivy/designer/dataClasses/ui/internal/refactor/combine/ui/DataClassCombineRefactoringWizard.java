/*
 * Refactoring wizard that runs the combine processor over the shared parameters, adds the
 * configuration page as its only input page and forces the user to review the preview before
 * finishing. The same parameters object reaches both the processor and the page, so the values
 * entered on the page are the ones the processor later works with.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.ui;

import ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.DataClassCombineRefactoringProcessor;
import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardPage;

class DataClassCombineRefactoringWizard extends RefactoringWizard
{

  private static final String REFACTORING_DIALOG_TITLE = "DataClass attributes extract refactoring";
  private static final String PAGE2_TITLE = "Review workspace modifications";

  private final DataClassCombineParameters parameters;

  DataClassCombineRefactoringWizard(DataClassCombineParameters parameters)
  {
    // style flags of the refactoring wizard
    super(new ProcessorBasedRefactoring(new DataClassCombineRefactoringProcessor(parameters)), 34);
    this.parameters = parameters;
    this.setWindowTitle("DataClass attributes extract refactoring");
    this.setForcePreviewReview(true);
  }

  @Override
  protected void addUserInputPages()
  {
    addPage(new DataClassCombineConfigPage(parameters));
    setTitleAndWarningForPreviewPage();
  }

  private void setTitleAndWarningForPreviewPage()
  {
    ((WizardDialog) getContainer()).addPageChangingListener(event -> {
      // Every page other than the configuration page is cast to a refactoring wizard page and
      // given the review title. The listener is registered through the container, which must
      // already be a WizardDialog when the input pages are added.
      if (event.getTargetPage() instanceof DataClassCombineConfigPage)
      {
        return;
      }
      RefactoringWizardPage modificationPreviewPage = (RefactoringWizardPage) event.getTargetPage();
      modificationPreviewPage.setTitle(PAGE2_TITLE);
    });
  }

}
