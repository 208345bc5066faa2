package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

/**
 * Allows to reference to a wait element using a unique identifier
 */
public interface IntermediateIdentified extends SearchableFeature {

  /**
   * Gets the unique identifier to identify this wait event.
   */
  IvyScriptExpression getEventId();

  /**
   * Sets the unique identifier to identify this wait event.
   */
  void setEventId(IvyScriptExpression id);
}
