package ch.veltavan.util;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/**
 * Helpers for reflection: find methods, load classes by name and create default instances.
 */
public final class ReflectionUtil
{
  private static final Map<String, Class<?>> PRIMITIVES = Map.of(
          "boolean", boolean.class, "byte", byte.class, "char", char.class, "short", short.class,
          "int", int.class, "long", long.class, "float", float.class, "double", double.class,
          "void", void.class);

  private ReflectionUtil()
  {
  }

  /**
   * @return the public method with the name and parameter types (also an inherited one), or null
   *         if there is none
   */
  public static Method getMethod(Class<?> type, String name, Class<?>[] parameterTypes)
  {
    try
    {
      return type.getMethod(name, parameterTypes);
    }
    catch (NoSuchMethodException ex)
    {
      return null;
    }
  }

  /**
   * @return the first public method with the name, or null if there is none
   */
  public static Method getFirstMethodOfClass(Class<?> type, String name)
  {
    for (Method method : type.getMethods())
    {
      if (method.getName().equals(name))
      {
        return method;
      }
    }
    return null;
  }

  /**
   * @return the first public method whose name starts with the prefix and that has exactly the
   *         parameter types, or null if there is none
   */
  public static Method getFirstMethodWithThisSignature(Class<?> type, String namePrefix, Class<?>[] parameterTypes)
  {
    for (Method method : type.getMethods())
    {
      if (method.getName().startsWith(namePrefix) && Arrays.equals(method.getParameterTypes(), parameterTypes))
      {
        return method;
      }
    }
    return null;
  }

  /**
   * @return the type names (e.g. <code>java.lang.String[]</code>) of the parameters of the first
   *         public method with the name, or null if there is none
   */
  public static String[] getParametersOfFirstMethod(Class<?> type, String name)
  {
    Method method = getFirstMethodOfClass(type, name);
    if (method == null)
    {
      return null;
    }
    return Arrays.stream(method.getParameterTypes()).map(ReflectionUtil::typeName).toArray(String[]::new);
  }

  /**
   * @return the type name of the return type of the first public method with the name, or null if
   *         there is none
   */
  public static String getReturnTypeOfFirstMethod(Class<?> type, String name)
  {
    Method method = getFirstMethodOfClass(type, name);
    return method == null ? null : typeName(method.getReturnType());
  }

  private static String typeName(Class<?> type)
  {
    String canonicalName = type.getCanonicalName();
    return canonicalName != null ? canonicalName : type.getName();
  }

  /**
   * Loads a class by its name; primitive names (<code>int</code>) and array names in source form
   * (<code>java.lang.String[]</code>) are understood as well.
   *
   * @return the class, or null if it cannot be loaded
   */
  public static Class<?> classForName(String className, boolean initialize, ClassLoader classLoader)
  {
    if (className == null)
    {
      return null;
    }
    String name = className.trim();
    if (name.endsWith("[]"))
    {
      Class<?> componentType = classForName(name.substring(0, name.length() - 2), initialize, classLoader);
      return componentType == null ? null : Array.newInstance(componentType, 0).getClass();
    }
    Class<?> primitive = PRIMITIVES.get(name);
    if (primitive != null)
    {
      return primitive;
    }
    try
    {
      return Class.forName(name, initialize, classLoader);
    }
    catch (ClassNotFoundException | LinkageError ex)
    {
      return null;
    }
  }

  /**
   * Creates an instance of the named class, see {@link #createDefaultInstance(Class)}.
   *
   * @throws IllegalArgumentException if the class cannot be loaded or has no constructor without
   *           parameters
   */
  public static Object createDefaultInstance(String className, ClassLoader classLoader)
          throws IllegalAccessException, InvocationTargetException
  {
    Class<?> type = classForName(className, true, classLoader);
    if (type == null)
    {
      throw new IllegalArgumentException("Class " + className + " not found");
    }
    return createDefaultInstance(type);
  }

  /**
   * Creates a default instance of a type: the default value of a primitive type (or its wrapper),
   * an empty string, an empty array or a new object of its constructor without parameters.
   *
   * @throws IllegalArgumentException if the type has no constructor without parameters or is
   *           abstract
   */
  public static Object createDefaultInstance(Class<?> type) throws IllegalAccessException, InvocationTargetException
  {
    if (type.isPrimitive())
    {
      return type == void.class ? null : Array.get(Array.newInstance(type, 1), 0);
    }
    if (type.isArray())
    {
      return Array.newInstance(type.getComponentType(), 0);
    }
    if (type == String.class)
    {
      return "";
    }
    for (Class<?> primitive : PRIMITIVES.values())
    {
      if (primitive != void.class && Array.get(Array.newInstance(primitive, 1), 0).getClass() == type)
      {
        return Array.get(Array.newInstance(primitive, 1), 0);
      }
    }
    try
    {
      return type.getDeclaredConstructor().newInstance();
    }
    catch (NoSuchMethodException | InstantiationException ex)
    {
      throw new IllegalArgumentException("Cannot create an instance of " + type.getName(), ex);
    }
  }
}
