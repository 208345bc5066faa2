package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.value.MappingCode;

/**
 * A {@link CallableStartEvent} with parameter mappings
 */
public interface CallableStartEventMapping extends CallableStartEvent {

  /**
   * @return parameter mapping code 
   */
  MappingCode getParameterMappings();

  /**
   * set parameter mapping code.
   * @param parameterMappings
   */
  void setParameterMappings(MappingCode parameterMappings);

}
