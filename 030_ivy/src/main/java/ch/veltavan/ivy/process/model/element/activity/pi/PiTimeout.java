package ch.veltavan.ivy.process.model.element.activity.pi;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;

/**
 * Program Interface which are able to cancel long running calls.
 * @see ch.veltavan.ivy.process.model.element.activity.ProgramInterface
 * @see ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface
 */
public interface PiTimeout extends SearchableFeature {

  /**
   * @return the configured timeout for the program interface call
   */
  TechnicalTimeout getTimeout();

  /**
   * @param timeout the new technical interface timeout
   */
  void setTimeout(TechnicalTimeout timeout);
  
}
