package ch.veltavan.ivy.designer.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Validates a wizard page
 */
public abstract class WizardPageValidator<T>
{
  /**
   * Validate the wizard page
   * @param result ValidationResult where to store validation messages. Errors/warnings are sorted in the order as they have 
   * been added by this method.
   */
  public abstract void validate(ValidationResult result, T pageData);
  
  public static class ValidationResult
  {
    public List<String> errors = new ArrayList<String>();
    public List<String> warnings = new ArrayList<String>();
    
    /**
     * Returns true if there is a error/warning message
     * @return false there is no warning/error
     */
    public boolean hasMessages()
    {
      // True when at least one error or warning was added.
      if (errors.isEmpty() && warnings.isEmpty())
      {
        return false;
      }
      return true;
    }
    
    public void displayOnWizardPage(WizardPage page)
    {
      // Only the first error is shown, and errors take precedence over warnings. With neither, the
      // page's existing message is left unchanged.
      if (!errors.isEmpty())
      {
        page.setMessage(errors.get(0), IMessageProvider.ERROR);
      }
      else
      {
        if (!warnings.isEmpty())
        {
          page.setMessage(warnings.get(0), IMessageProvider.WARNING);
        }
      }
      // The page is complete exactly when there are no errors, so warnings never block it.
      page.setPageComplete(errors.isEmpty());
    }
  }
}
