package ch.veltavan.ivy.process.model.value;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.impl.SignalCodeImpl;

@PublicAPI
public interface SignalCode extends EventCode<SignalCode>
{
  /**
   * SignalCodeImpl.empty() returns this instance.
   */
  SignalCode EMPTY = of("");

  /**
   * Checks the format without building a SignalCode instance.
   */
  @PublicAPI
  static String getValidationMessage(String signalCode)
  {
    return SignalCodeImpl.getValidationMessage(signalCode);
  }

  @PublicAPI
  static SignalCode of(String signalCode)
  {
    return new SignalCodeImpl(signalCode);
  }

  /**
   * Checks whether this signal code contains any macro's
   *
   * @return true this signal code contains any part with a macro
   */
  boolean hasMacro();
}
