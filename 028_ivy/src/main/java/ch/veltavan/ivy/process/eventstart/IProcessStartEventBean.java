package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.process.program.ProgramLifecycle;
import ch.veltavan.ivy.process.program.ProgrammableElement;

/**
 * New process triggers can be added to the engine by implementing this interface.
 * <br>
 * <br>
 * Event beans can poll the environment for changes and
 * start new cases when appropriate events happen.
 */
@SuppressWarnings("deprecation")
public interface IProcessStartEventBean extends ProgrammableElement, ProgramLifecycle
{
  /**
   * @param eventRuntime use this to interact with the engine and its process start elements
   * @param configuration the configuration of this eventbean
   */
  default void initialize(IProcessStartEventBeanRuntime eventRuntime, ProgramConfig configuration) {}

  /**
   * @deprecated use {@link #initialize(IProcessStartEventBeanRuntime, ProgramConfig)}
   * @param eventRuntime use this to interact with the engine and its process start elements
   * @param configuration the raw configuration of this eventbean
   */
  @Deprecated(since = "11.2", forRemoval=true)
  default void initialize(IProcessStartEventBeanRuntime eventRuntime, String configuration) {}

  /**
   * Return the name of the IProcessStartEventBean.
   * @return name of the IProcessStartEventBean
   */
  default String getName()
  {
    // Beans that share a simple class name across packages get the same default name.
    return this.getClass().getSimpleName();
  }

  /**
   * Return the description of the IProcessStartEventBean.
   * @return description of the IProcessStartEventBean
   */
  @Override
  default String getDescription()
  {
    // Uses the fully qualified class name, which tells apart beans that share a simple name.
    return this.getClass().getName();
  }

  /**
   * Start the event bean.
   */
  default void start() {}

  /**
   * Stop the event bean.
   */
  default void stop() {}

  /**
   * @deprecated the mechanism will be removed.
   */
  @Override
  @Deprecated(since = "13.2", forRemoval = true)
  default boolean isRunning()
  {
    // Reports false unless overridden. IProcessStartEventBeanHolder redeclares it as abstract, so
    // holders must implement it.
    return false;
  }

  /**
   * Called when the eventbean is polled. Does nothing by default.
   */
  default void poll() {}

  /**
   * Indicates whether more than one instance of this eventbean is supported.
   */
  default boolean isMoreThanOneInstanceSupported()
  {
    // A single instance is the default, and implementations must opt in to more.
    return false;
  }
}
