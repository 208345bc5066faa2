package ch.veltavan.ivy.lifecycle;

import ch.veltavan.api.PublicAPI;

/**
 * A lifecycle that can be started and stopped.
 */
@PublicAPI
public interface ILifecycle
{
  /**
   * Starts this lifecycle instance.
   */
  @PublicAPI
  void start();

  /**
   * Stops this lifecycle instance.
   */
  @PublicAPI
  void stop();
  
  /**
   * The name of this lifecycle
   */
  @PublicAPI
  String getName();
}
