package ch.veltavan.ivy.extension;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.extension.internal.IvyExtensionPointManager;

import javax.inject.Singleton;

/**
 * Provides the {@link ch.veltavan.ivy.extension.IIvyExtensionPointManager} implementation. Whether
 * the OSGi platform is running or not is decided by the extension point provider it gets injected
 * (see {@link ch.veltavan.ivy.extension.internal.ExtensionPointProviderProvider}).
 */
@Singleton
public class IvyExtensionPointManagerFactory extends AbstractDiBasedSingletonProvider<IIvyExtensionPointManager>
{
  
  /**
   * Looks the manager up through the global injector rather than constructing it, so callers get
   * whichever implementation getImplementedBy chose.
   */
  public static IIvyExtensionPointManager getIvyExtensionPointManager() {
    return DiCore.getGlobalInjector().getInstance(IIvyExtensionPointManager.class);
  }
  
  @Override
  public Class<? extends IIvyExtensionPointManager> getImplementedBy()
  {
    return IvyExtensionPointManager.class;
  }

}
