package ch.veltavan.ivy.manager;

import ch.veltavan.ivy.lifecycle.ILifecycle;

/**
 * Interface of all Ivy Managers.
 */
public interface IManager extends ILifecycle {

  /**
   * Type of the IvyEngine which starts the managers in.
   */
  enum ServerType {
    STANDARD,
    DEMO,
    CLUSTER,
    ECLIPSE,
    TEST,
    ULTRALIGHT;
  }

  /**
   * For each IvyEngine which is started, a set of managers are created, initialized and
   * started. This method returns true, when this manager should be started during the
   * start of this IvyEngine.
   * 
   * Example: this method returns false when the IvyEngine should not use the given manager.
   * 
   * @param type type of engine which will get started soon.
   * @return true if manager should be started during the start of this engine.
   */
  default boolean shouldStart(ServerType type) {
    // Defaults to true, so a manager starts on every server type unless it overrides this to leave
    // some types out.
    return true;
  }
}
