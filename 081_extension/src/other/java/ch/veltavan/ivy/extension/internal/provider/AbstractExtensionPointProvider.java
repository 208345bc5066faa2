package ch.veltavan.ivy.extension.internal.provider;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.extension.internal.IvyExtensionDefinition;
import ch.veltavan.ivy.extension.internal.loader.IExtensionClassLoader;

import java.util.List;

import javax.inject.Inject;

/**
 * Provider that supports different kind extension points which can be
 * accessed by the {@link ch.veltavan.ivy.extension.internal.IvyExtensionPointManager}.
 */
public abstract class AbstractExtensionPointProvider
{
  /**
   * Field injection gives subclasses the loader and injector without passing them through
   * constructors. They are only set after construction, so they are not usable inside a
   * constructor.
   */
  @Inject
  private IExtensionClassLoader loader;
  @Inject
  private DiInjector injector;
  
  /**
   * Start this extension point provider
   * 
   * @throws Exception
   */
  public void start() throws Exception {
    // default no-op
  }
  
  /**
   * Stop this extension point provider
   */
  public void stop() {
    // default no-op
  }
  
  /**
   * Returns all extension for the specified extension point
   * 
   * @param <T> the type of the extension interface
   * @param extensionInterface the extension interface
   * @param eclipseExtensionPointName the extension point name when used in Eclipse context. Can be ignored when not used in Eclipse context.
   * @return the extension definitions. Never null.
   */
  public abstract <T> List<IvyExtensionDefinition<T>> getExtensionDefinitions(Class<T> extensionInterface, String eclipseExtensionPointName);

  /**
   * Never throws. Any failure while loading or instantiating is stored in the definition, so one
   * broken extension does not stop the others from being listed.
   */
  protected <T> IvyExtensionDefinition<T> createExtension(String bundleName, String className) {
    try {
      Class<T> extensionClass = loader.getExtensionClass(bundleName, className);
      T instance = createInstance(extensionClass);
      return new IvyExtensionDefinition<T>(bundleName, className, instance);
    }
    catch (Exception ex) {
      return new IvyExtensionDefinition<T>(bundleName, className, ex);
    }    
  }
  
  private <T> T createInstance(Class<T> extensionClass)
  {
    // Created through the injector, so extension classes may themselves receive injected
    // dependencies.
    return injector.getInstance(extensionClass);
  }
}
