package ch.veltavan.ivy.extension;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.extension.internal.JavaExtensionPointManager;
import ch.veltavan.ivy.extension.internal.OsgiExtensionPointManager;

import javax.inject.Singleton;

import org.eclipse.core.runtime.Platform;

/**
 * Provides the {@link ch.veltavan.ivy.extension.IIvyExtensionPointManager} implementation,
 * depending on whether the OSGi platform is running or not.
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
    // The OSGi variant reads the Eclipse extension registry, which is only available while the
    // platform runs; otherwise plain Java loading is used.
    if (Platform.isRunning()) {
      return OsgiExtensionPointManager.class;
    } else {
      return JavaExtensionPointManager.class;
    }
  }

}
