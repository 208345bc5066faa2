package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

/**
 * This contains the metadata for one BpmnElement.
 *
 * @param <C> The specific config class which contains all graphical stuff
 * @param <E> The specific executor class which contains the intelligence
 */
public interface IBpmnElementMetaInfo<C, E extends IBpmnElementExecutor<C>>
{

  /**
   * The configuration with the graphical Information and the mapping configuration for e.g 'map
   * output to ...'
   *
   * @return an instance of the Configuration class which was given in the type parameter C
   */
  C getConfig();

  /**
   * The executor representing the actual working code of the element.
   *
   * @return the executor class from type parameter E
   */
  Class<E> getExecutorClass();

  /**
   * The executor instance representing the actual working code.
   *
   * @return the executor of type parameter E if one was given, otherwise null
   */
  E getExecutor();

}
