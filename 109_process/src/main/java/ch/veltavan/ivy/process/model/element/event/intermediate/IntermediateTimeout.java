package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

/**
 * Gets the timeout settings of this wait element
 */
public interface IntermediateTimeout extends SearchableFeature {

  /**
   * @return timeout configurations
   */
  IntermediateEventTimeout getTimeout();

  /**
   * Sets the wait event timeout
   * @param timeout to set
   */
  void setTimeout(IntermediateEventTimeout timeout);

}
