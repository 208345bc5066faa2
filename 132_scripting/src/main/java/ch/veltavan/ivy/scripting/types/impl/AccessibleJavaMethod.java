package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.log.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Optional;

/**
 * Finds an accessible variant of a method.
 * <br><br>
 * If the method is declared in a non public Java class, the same method declared in a public
 * super class or interface is searched. If there is none, the original method is made accessible if possible.
 */
class AccessibleJavaMethod
{
  private static final Logger LOGGER = Logger.getPackageLogger(AccessibleJavaMethod.class);
  private final Class<?> originalType;
  private final Method originalMethod;

  AccessibleJavaMethod(Class<?> type, Method method)
  {
    originalType = type;
    originalMethod = method;
  }
  
  /**
   * Redefines the method to a publicly accessible method if required.
   * @return the publicly available java method-instance or {@code null}, if the original method could not be restated as accessible.
   */
  Method findOrTryToMake()
  {
    if (isDeclaredInPublicType(originalMethod))
    {
      return originalMethod;
    }
    var name = originalMethod.getName();
    var parameterTypes = originalMethod.getParameterTypes();
    // Super types are searched first so a public declaration can be used without changing
    // accessibility. trySetAccessible is only the last resort.
    return findInPublicSuperTypes(originalMethod.getDeclaringClass(), name, parameterTypes)
            .or(this::tryToMakeAccessible)
            .orElse(null);
  }

  /**
   * Depth first: each direct super type and then its own ancestors are tried before the next
   * sibling, and the first public match wins.
   */
  private Optional<Method> findInPublicSuperTypes(Class<?> type, String name, Class<?>[] parameterTypes)
  {
    for (Class<?> superType : getSuperTypes(type))
    {
      Optional<Method> method = findInPublicType(superType, name, parameterTypes)
              .or(() -> findInPublicSuperTypes(superType, name, parameterTypes));
      if (method.isPresent())
      {
        return method;
      }
    }
    return Optional.empty();
  }

  /**
   * Interfaces come before the superclass. getSuperclass is null for interfaces and Object, so
   * only the interfaces are returned then.
   */
  private Class<?>[] getSuperTypes(Class<?> type)
  {
    Class<?>[] interfaces = type.getInterfaces();
    Class<?> superClass = type.getSuperclass();
    if (superClass == null)
    {
      return interfaces;
    }
    var result = Arrays.copyOf(interfaces, interfaces.length + 1);
    result[interfaces.length] = superClass;
    return result;
  }

  private Optional<Method> findInPublicType(Class<?> superClass, String name, Class<?>[] parameterTypes)
  {
    try
    {
      // getMethod also finds inherited public methods, so the candidate's declaring class can
      // differ from superClass and must be checked again.
      var candidate = superClass.getMethod(name, parameterTypes);
      if (isDeclaredInPublicType(candidate))
      {
        return Optional.of(candidate);
      }
    }
    catch (NoSuchMethodException ex)
    {
      // method not found
    }
    return Optional.empty();
  }

  private boolean isDeclaredInPublicType(Method candidate)
  {
    var declaringClass = candidate.getDeclaringClass();
    return Modifier.isPublic(declaringClass.getModifiers());
  }

  private Optional<Method> tryToMakeAccessible()
  {
    // trySetAccessible returns false instead of throwing when the module system denies access.
    if (!originalMethod.trySetAccessible())
    {
      LOGGER.error("Cannot access method {0} in type {1} declared in type {2}",
          originalMethod.toString(), originalType.getName(), originalMethod.getDeclaringClass());
      return Optional.empty();
    }
    return Optional.of(originalMethod);
  }
}
