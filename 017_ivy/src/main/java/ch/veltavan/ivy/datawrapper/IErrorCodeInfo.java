package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

/**
 * Provides access to the error code of an end node.
 */
public interface IErrorCodeInfo extends IElementInfo
{  
  /**
   * @return Error code of this end node
   */
  ErrorCode getCode();
  
  /**
   * @param value define error code of this end node
   */
  void setCode(ErrorCode value);
  
  /**
   * Validates the given error code.
   */
  void validateCode(ErrorCode code, IvyValidationResult result);
}
