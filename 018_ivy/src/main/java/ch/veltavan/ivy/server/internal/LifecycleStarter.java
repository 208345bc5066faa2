package ch.veltavan.ivy.server.internal;

import ch.veltavan.ivy.lifecycle.ILifecycle;

import lombok.SneakyThrows;

public interface LifecycleStarter
{
  
  /**
   * By default this only starts the manager. Implementations may override it to change how the
   * start happens.
   */
  @SneakyThrows
  default void start(ILifecycle manager)
  {
    manager.start();
  }

}
