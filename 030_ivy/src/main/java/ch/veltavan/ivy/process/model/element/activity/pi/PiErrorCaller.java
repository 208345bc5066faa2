package ch.veltavan.ivy.process.model.element.activity.pi;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;

/**
 * Program Interface which are able to call error processes.
 * @see ch.veltavan.ivy.process.model.element.activity.ProgramInterface
 * @see ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface
 */
public interface PiErrorCaller extends SearchableFeature {

  /**
   * Configuration for the program exception.
   * These exceptions are thrown if an error occurs during the program interface call.
   * @return exception config
   */
  IgnoreableExceptionConfig getProgramException();
  
  /**
   * Set the exception configuration to describe the exception handling.
   * @param exception the new exception config
   */
  void setProgramException(IgnoreableExceptionConfig exception);
  
}
