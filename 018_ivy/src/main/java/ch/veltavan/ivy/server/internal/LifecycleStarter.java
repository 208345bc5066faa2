/*
 * Starts a lifecycle by calling its start method; implementers may override this.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.ivy.lifecycle.ILifecycle;

public interface LifecycleStarter
{
  
  default void start(ILifecycle manager)
  {
    manager.start();
  }

}
