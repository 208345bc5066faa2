package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

/**
 * Provides access to the error definition of a call host node.
 */
public interface IErrorDefinitionInfo extends IActionBaseInfo
{  
  /**
   * @return {@link ErrorDefinition} with error definition of this call host node
   */
  ErrorDefinition getDefinition();
  
  /**
   * @param value define {@link ErrorDefinition} of this call host node
   */
  void setDefinition(ErrorDefinition value);
  
  /**
   * Validates the given error definition.
   */
  void validateDefinition(ErrorDefinition def, IvyValidationResult result);
}
