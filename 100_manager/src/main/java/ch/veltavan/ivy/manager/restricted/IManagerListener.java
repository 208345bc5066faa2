/*
 * Callbacks for manager lifecycle events; every method is a no-op by default, so a listener
 * overrides only the events it needs, per manager or per whole pass.
 */
package ch.veltavan.ivy.manager.restricted;

import ch.veltavan.ivy.manager.IManager;

public interface IManagerListener {

  default void afterCreate(IManager manager) {}
  default void afterCreateAll() {}

  default void beforeStartAll() {}
  default void beforeStart(IManager manager) {}
  default void afterStart(IManager manager) {}
  default void afterStartAll() {}

  default void beforeStopAll() {}
  default void beforeStop(IManager manager) {}
  default void afterStop(IManager manager) {}
  default void afterStopAll() {}
}
