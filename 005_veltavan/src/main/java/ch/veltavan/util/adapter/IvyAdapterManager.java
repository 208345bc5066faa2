package ch.veltavan.util.adapter;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdapterManager;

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
   * @return the adapter manager of the Eclipse runtime (the one <code>Platform.getAdapterManager()</code>
   *         returns in OSGi); it works outside OSGi as well, where the platform is not initialized
   */
  public static IAdapterManager getAdapterManager()
  {
    return AdapterManager.getDefault();
  }
}
