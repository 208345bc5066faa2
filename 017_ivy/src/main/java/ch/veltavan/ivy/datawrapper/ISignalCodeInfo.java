/*
 * Element holding a SignalCode, which it can validate into an IvyValidationResult;
 * areMacrosAllowed reports whether the code may contain macros.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

public interface ISignalCodeInfo extends IElementInfo 
{
  public SignalCode getSignalCode();
  
  public void setSignalCode(SignalCode signalCode);

  public void validateSignalCode(SignalCode code, IvyValidationResult validationResult);

  public boolean areMacrosAllowed();  
  
}
