package ch.veltavan.validation;

/**
 * A validatable object
 */
public interface IValidatable
{
  /**
   * Validates the current state of this object.
   */
  boolean validateValue();
}
