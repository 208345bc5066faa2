package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.java.ClassLoaderLocalVariable;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.function.Supplier;

/**
 * helper to avoid interface class build on every resolution
 */
public class IvyLogicInterfaceCacher
{
  /**
   * One cached class per class loader.
   */
  ClassLoaderLocalVariable<Class<?>> cachedInterfaceClass = new ClassLoaderLocalVariable<Class<?>>();

  /**
   * get cached or create new class
   *
   * @param creator creates a new class if it has to when none is cached
   */
  public synchronized Class<?> getOrCreateInterfaceClass(Supplier<Class<?>> creator)
  {
    Class<?> interfaceClass = cachedInterfaceClass.get();

    if (interfaceClass != null)
    {
      return interfaceClass;
    }
    else
    {
      interfaceClass = creator.get();

      // In dev mode nothing is stored, so creator runs on every call and getCached keeps returning
      // null.
      if (!ISecurityContext.isDevModeNullSafe())
      {
        cachedInterfaceClass.set(interfaceClass);
      }

      return interfaceClass;
    }
  }

  /**
   * Not synchronized. Returns null until a class has been cached, and always null in dev mode.
   */
  public Class<?> getCached()
  {
    return cachedInterfaceClass.get();
  }
}
