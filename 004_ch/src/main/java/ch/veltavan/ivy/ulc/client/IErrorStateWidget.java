/*
 * Widget contract adding server-reported error state and a validation error message to mandatory
 * handling.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

public interface IErrorStateWidget extends IMandatoryEnablingSource
{
  public void setServerSideError(IvyErrorObject error, boolean value);

  public String getValidationErrorMessage();
}
