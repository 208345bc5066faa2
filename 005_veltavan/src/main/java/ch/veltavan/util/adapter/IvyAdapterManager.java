package ch.veltavan.util.adapter;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

/**
 * Gives access to the adapter manager through which objects are adapted to other types (see
 * {@link AdapterRegistry} to register adaptations).
 */
public final class IvyAdapterManager
{
  private IvyAdapterManager()
  {
  }

  /**
   * @return the adapter manager of the Eclipse runtime; it works outside OSGi as well
   */
  public static IAdapterManager getAdapterManager()
  {
    return Platform.getAdapterManager();
  }
}
