package ch.veltavan.ivy.richdialog.exec.request;

import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;

/**
 * Interface with methods needed when creating a new rich dialog from 
 * corresponding {@link IExternalRichDialog} or {@link IProjectRichDialog}.
 */
public interface IRichDialogCreationRequest
{
  /**
   * Returns the validator manager that must be used by the rich dialog when doing validations.
   * 
   * @return a validator manager
   */
  public IValidatorManager getValidatorManager();
}
