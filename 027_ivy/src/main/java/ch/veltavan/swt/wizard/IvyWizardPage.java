package ch.veltavan.swt.wizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Base of the designer's wizard pages: a page validates its input in {@link #validateInternal()};
 * {@link #validateValue()} shows the resulting status (an error also keeps the page from being
 * complete).
 */
public abstract class IvyWizardPage extends WizardPage
{
  protected static final Status OK_STATUS = new Status(IStatus.OK, "ch.veltavan.swt", "");

  protected IvyWizardPage(String pageName, String title, String description, Status initialStatus)
  {
    super(pageName);
    setTitle(title);
    setDescription(description);
    applyStatus(initialStatus);
  }

  protected Status createStatus(int severity, String message)
  {
    return new Status(severity, "ch.veltavan.swt", message);
  }

  /**
   * @return the status of the input of this page; OK unless overridden
   */
  protected Status validateInternal()
  {
    return OK_STATUS;
  }

  /**
   * Validates the input of this page and shows the result.
   */
  protected void validateValue()
  {
    applyStatus(validateInternal());
  }

  private void applyStatus(IStatus status)
  {
    if (status == null || status.isOK())
    {
      setErrorMessage(null);
      setMessage(null);
      setPageComplete(true);
      return;
    }
    switch (status.getSeverity())
    {
      case IStatus.ERROR:
        setErrorMessage(status.getMessage());
        setPageComplete(false);
        break;
      case IStatus.WARNING:
        setErrorMessage(null);
        setMessage(status.getMessage(), IMessageProvider.WARNING);
        setPageComplete(true);
        break;
      default:
        setErrorMessage(null);
        setMessage(status.getMessage(), IMessageProvider.INFORMATION);
        setPageComplete(true);
        break;
    }
  }
}
