package ch.veltavan.ivy.ulc.server.validation;

/**
 * An input element whose input is validated; a failed validation is reported with its message.
 */
public interface IValidatable
{
  /**
   * @return the message shown when the input is not valid, may be <code>null</code>
   */
  String getValidationErrorMessage();

  void setValidationErrorMessage(String validationErrorMessage);
}
