/*
 * Finds a callable form of a reflected method. It returns the method itself if its declaring class
 * is public, otherwise a method of the same name and parameter types declared in a public
 * supertype, and as a last resort the original method made accessible. The supertype search is
 * depth-first: each interface and then the superclass is checked with getMethod before its own
 * supertypes are searched. Null is returned, after logging, when nothing works.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.log.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Optional;

class AccessibleJavaMethod
{
  private final static Logger LOGGER = Logger.getPackageLogger(AccessibleJavaMethod.class);

  private final Class<?> originalType;
  private final Method originalMethod;

  AccessibleJavaMethod(Class<?> type, Method method)
  {
    this.originalType = type;
    this.originalMethod = method;
  }

  Method findOrTryToMake()
  {
    if (isDeclaredInPublicType(originalMethod))
    {
      return this.originalMethod;
    }

    String name = originalMethod.getName();
    Class<?>[] parameterTypes = originalMethod.getParameterTypes();

    // Supertypes are tried first, so a method of a non-public class that implements a public
    // interface resolves to the interface method without calling trySetAccessible.
    return findInPublicSuperTypes(originalMethod.getDeclaringClass(), name, parameterTypes)
            .or(this::tryToMakeAccessible)
            .orElse(null);
  }

  private Optional<Method> findInPublicSuperTypes(Class<?> type, String name, Class<?>[] parameterTypes)
  {
    for (var superType : getSuperTypes(type))
    {
      var method = findInPublicType(superType, name, parameterTypes)
              .or(() -> findInPublicSuperTypes(superType, name, parameterTypes));
      if (method.isPresent())
      {
        return method;
      }
    }
    return Optional.empty();
  }

  private Class<?>[] getSuperTypes(Class<?> type)
  {
    // Interfaces come before the superclass, so interface declarations are tried first. For an
    // interface or Object the superclass is null, and only the interfaces are returned.
    var interfaces = type.getInterfaces();
    var superClass = type.getSuperclass();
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
      // getMethod also finds inherited public methods, so the candidate may be declared in another
      // type; that is why its declaring class is checked again. A missing method simply yields
      // empty.
      var candidate = superClass.getMethod(name, parameterTypes);
      if (isDeclaredInPublicType(candidate))
      {
        return Optional.of(candidate);
      }
    }
    catch (NoSuchMethodException e)
    {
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
    if (!originalMethod.trySetAccessible())
    {
      LOGGER.error("Cannot access method {0} in type {1} declared in type {2}", 
          originalMethod.toString(), originalType.getName(), originalMethod.getDeclaringClass());
      return Optional.empty();
    }
    return Optional.of(this.originalMethod);
  }

}
