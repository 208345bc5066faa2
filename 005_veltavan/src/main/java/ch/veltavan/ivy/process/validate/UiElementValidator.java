package ch.veltavan.ivy.process.validate;

/**
 * A separate interface from ElementValidator, for the UI-related checks of an element.
 */
public interface UiElementValidator {

  /**
   * Validates the UI related parts of the element.
   *
   * @param ctx the process validation context
   */
  void validateUi(ProcessValidationContext ctx);

}
