package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

/**
 * Shared validation contract. IRichDialogMethodInfo inherits validate from here, while several
 * other infos declare a matching method themselves.
 */
public interface IValidatableInfo {
  
  /**
   * Performs this element related validation and updates the {@link IvyValidationResult} object with this element's validation messages if any.
   * 
   * @param oIvyValidationEvent
   * @param oIvyValidationResult
   */
  void validate(IvyValidationEvent oIvyValidationEvent, IvyValidationResult oIvyValidationResult);
  
}
