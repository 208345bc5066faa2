/*
 * Base for the refactoring wizards. The refactoring's processor is cast to the support type T,
 * supplies the default page title and is kept for subclasses through getWizardSupport. Finish and
 * cancel ask the support first and run the standard wizard handling only when it agrees. A false
 * answer from the support keeps the wizard open.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.ui.wizard.restricted.IWizardSupport;

import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

/**
 * @param <T> The support used by the wizard
 * Refactoring-based wizards should start inheritance of this class.
 */
public abstract class IvyRefactoringWizard<T extends IWizardSupport> extends RefactoringWizard
{
  private final T fWizardSupport;

  public IvyRefactoringWizard(ProcessorBasedRefactoring refactoring)
  {
    super(refactoring, 34);
    fWizardSupport = (T) refactoring.getProcessor();
    setDefaultPageTitle(fWizardSupport.getWizardPageTitle(null));
  }

  protected T getWizardSupport()
  {
    return fWizardSupport;
  }

  @Override
  public boolean performFinish()
  {
    boolean acceptFinish = fWizardSupport.wizardFinishInvoked();
    if (acceptFinish)
    {
      acceptFinish = super.performFinish();
    }
    return acceptFinish;
  }

  @Override
  public boolean performCancel()
  {
    boolean acceptCancel = fWizardSupport.wizardCancelInvoked();
    if (acceptCancel)
    {
      acceptCancel |= super.performCancel();
    }
    return acceptCancel;
  }

}
