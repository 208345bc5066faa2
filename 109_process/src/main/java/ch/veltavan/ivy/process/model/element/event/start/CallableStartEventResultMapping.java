/*
 * A callable start event that also carries result mapping code. CallSubStart and WebserviceStart
 * pair it with parameter mappings.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.value.MappingCode;

public interface CallableStartEventResultMapping extends CallableStartEvent {

  /**
   * @return result mapping code
   */
  MappingCode getResultMappings();

  /**
   * @param resultMappings
   */
  void setResultMappings(MappingCode resultMappings);

}
