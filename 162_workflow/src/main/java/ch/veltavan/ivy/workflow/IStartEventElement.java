package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

import java.util.Map;

/**
 * An start event configurable used to define the start of an event processing controlled by a intermediate event
 * handler.
 * 
 */
@PublicAPI
public interface IStartEventElement extends IProcessStart
{
  /**
   * Returns the name of event bean class of the StartEventElement. This name is used to start a new event by StartMgt.
   */
  @PublicAPI
  String getEventBeanClassName();

  /**
   * To configure event beans (see {@link #getEventBeanClassName()}) they have a configuration parameter (for example
   * the XML File name).<br>
   * 
   * @deprecated Use {@link #getConfiguration()} instead,
   *             to leverage parsing of complex (nested) properties configurations.
   */
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  default String getEventBeanConfiguration()
  {
    // Always null unless an implementation overrides it. Configuration is meant to be read through
    // getConfiguration, which returns key/value pairs instead of a single string.
    return null;
  }

  /**
   * Retrieves configuration used to parameterize the event bean (see {@link #getEventBeanClassName()})
   * at startup time.<br>
   * 
   * @return Configuration as properties (<code>key</code>/<code>value</code> pairs)
   */
  @PublicAPI
  Map<String, String> getConfiguration();

  /**
   * @deprecated always returns true, otherwise does nothing
   */
  @PublicAPI
  @Deprecated(since = "9.2.0", forRemoval = true)
  boolean isEventBeanEnabled();
  
  /**
   * @deprecated Does nothing. See {@link #isEventBeanEnabled()}.
   */
  @PublicAPI
  @Deprecated(since = "9.2.0", forRemoval = true)
  void setEventBeanEnabled(boolean eventBeanEnabled);
}
