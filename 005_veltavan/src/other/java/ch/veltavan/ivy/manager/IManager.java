package ch.veltavan.ivy.manager;

import ch.veltavan.ivy.lifecycle.ILifecycle;

/**
 * A manager handles a resource.<br>
 * 
 * The manager will automatically be started after all managers given by its
 * {@link ch.veltavan.ivy.manager.restricted.StartAfter} annotation are started.<br>
 * Attention: Cyclic dependencies between managers are not allowed!
 */
public interface IManager extends ILifecycle
{
  enum ServerType
  {
    STANDARD, DEMO, CLUSTER, TEST
  }

  /**
   * Will be called during startup to check if this manager should be started 
   * in this ivy server.
   * @param type the server type
   * @return true if should start
   */
  default boolean shouldStart(ServerType type)
  {
    // By default the manager starts on every ServerType. Returning false skips it for that type.
    return true;
  }
}
