package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.java.ClassLoaderLocalVariable;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.util.function.Supplier;

/**
 * Caches a created interface class per class loader. The class is only kept
 * in the cache when running in raw engine mode.
 */
public class IvyLogicInterfaceCacher
{
  ClassLoaderLocalVariable<Class<?>> cachedInterfaceClass = new ClassLoaderLocalVariable<>();

  /**
   * Synchronized so that two threads on one instance cannot both find the cache empty and both run
   * the creator.
   */
  public synchronized Class<?> getOrCreateInterfaceClass(Supplier<Class<?>> creator)
  {
    Class<?> interfaceClass = cachedInterfaceClass.get();
    if (interfaceClass != null)
    {
      return interfaceClass;
    }
    interfaceClass = creator.get();
    // Outside raw engine mode nothing is stored, so every call runs the creator again and
    // getCached stays null.
    if (EngineMode.isRawEngine())
    {
      cachedInterfaceClass.set(interfaceClass);
    }
    return interfaceClass;
  }

  public Class<?> getCached()
  {
    return cachedInterfaceClass.get();
  }
}
