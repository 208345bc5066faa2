package ch.veltavan.ivy.process.model.element.event;

import ch.veltavan.ivy.process.model.search.SearchableFeature;
import ch.veltavan.ivy.process.model.value.ErrorCode;

/**
 * A feature for an element listening for an error code.
 * @see ErrorCode
 */
public interface ErrorCatcherEvent extends SearchableFeature {

  /**
   * Gets a comma separated list of error codes listening for thrown errors.
   * @return error-patterns which getting thrown are catched.
   */
  ErrorCode getErrorCode();

  /**
   * Sets a comma separated list of error codes listening for thrown errors.
   * @param code error-patterns which getting thrown are catched.
   */
  void setErrorCode(ErrorCode code);
}
