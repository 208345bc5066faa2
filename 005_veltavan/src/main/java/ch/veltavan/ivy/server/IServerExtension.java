package ch.veltavan.ivy.server;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.lifecycle.ILifecycle;

/**
 * Allows to extend ivy with custom code that follows the lifecycle of the ivy-server.
 */
@PublicAPI
public interface IServerExtension extends ILifecycle
{
  /**
   * Unique Id which is used in the Engine to identify the running instances.
   * @return Id of the server-extension
   */
  @PublicAPI
  String getIdentifier();
}
