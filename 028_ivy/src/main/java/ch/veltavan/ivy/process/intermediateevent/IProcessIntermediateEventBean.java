package ch.veltavan.ivy.process.intermediateevent;

import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.process.program.ProgramLifecycle;
import ch.veltavan.ivy.process.program.ProgrammableElement;

/**
 * Every method has a default, so an implementation overrides only what it needs; the lifecycle
 * defaults do nothing.
 */
public interface IProcessIntermediateEventBean extends
		ProgrammableElement, ProgramLifecycle {
	/**
	 * Initializes this intermediate event bean with its raw configuration.
	 * 
   * @param eventRuntime The runtime object with which the event bean interacts.
   * @param configuration The raw configuration of this bean
	 */
  @Deprecated(since="11.2", forRemoval = true)
	default void initialize(IProcessIntermediateEventBeanRuntime eventRuntime, String configuration) {}
  
  /**
   * Initializes this intermediate event bean.
   * 
   * @param eventRuntime The runtime object with which the event bean interacts.
   * @param programConfig The configuration used to executed this bean
   */
  default void initialize(IProcessIntermediateEventBeanRuntime eventRuntime, ProgramConfig programConfig) {}
	
	@Override
	default String getName() {
      // By default the name is the simple class name, e.g. "FileIntermediateEventBean", and the
      // description is the fully qualified class name.
      return getClass().getSimpleName();
	}
	
	@Override
	default String getDescription() {
		return getClass().getName();
	}
	
	/**
	 * Starts this intermediate event bean. This method will be called after
	 * the intermediate event bean got successfully initialized.
	 */
	default void start() {
	}
	
	/**
	 * Stops this intermediate event bean. This method will be called directly
       * before the engine gets stopped.
	 */
	default void stop() {
	}

  /**
   * Returns whether this intermediate event bean is running.
   * 
   * @return <code>true</code> if this event bean is running, otherwise <code>false</code>
   */
  @Deprecated(since="13.2", forRemoval = true)
	default boolean isRunning() {
      // This default reports false even after start(), so a bean must override it to report its
      // state.
      return false;
  }
	
	/**
	 * This method will be called periodically to check if this intermediate event bean may have new tasks.
	 * The period is controlled by {@link IProcessIntermediateEventBeanRuntime#poll()}.
	 */
	default void poll() {
	}

  /**
   * Whether more than one intermediate event bean instance should be started on this engine.
   * 
   * @return <code>true</code> if more than one event bean instance support is needed, otherwise <code>false</code>
   */
	default boolean isMoreThanOneInstanceSupported() {
      // By default a bean asks for a single instance on the engine.
      return false;
  }
	
	/**
	 * Beans that fire other result objects must override this, as FileIntermediateEventBean does
	 * with Record.
	 */
	default Class<?> getResultObjectClass() {
		return String.class;
	}
}
