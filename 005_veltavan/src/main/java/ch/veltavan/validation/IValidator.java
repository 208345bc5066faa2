package ch.veltavan.validation;

/** 
 * Validator interface to validate Strings user input.
 */
public interface IValidator
{
  /**
   * Check if string is valid.
   * @param input to be validated.
   * @return the result of the validation
   */
  ValidationResult validateValue(String input);
}
