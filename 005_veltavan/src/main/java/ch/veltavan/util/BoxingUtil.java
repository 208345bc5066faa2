package ch.veltavan.util;

import java.util.Map;

/**
 * Helpers for primitive types and their wrapper classes.
 */
public final class BoxingUtil
{
  private static final Map<String, Class<?>> WRAPPERS = Map.of(
          "boolean", Boolean.class, "byte", Byte.class, "char", Character.class, "short", Short.class,
          "int", Integer.class, "long", Long.class, "float", Float.class, "double", Double.class,
          "void", Void.class);

  private BoxingUtil()
  {
  }

  /**
   * @return true if the name is the name of a primitive type, e.g. <code>int</code>
   */
  public static boolean isPrimitiveType(String typeName)
  {
    return typeName != null && WRAPPERS.containsKey(typeName);
  }

  /**
   * @return true if the class is a primitive type, e.g. <code>int.class</code>
   */
  public static boolean isPrimitiveType(Class<?> type)
  {
    return type != null && type.isPrimitive();
  }

  /**
   * @return the wrapper class of the named primitive type, e.g. Integer for <code>int</code>, or
   *         null if the name is no primitive type
   */
  public static Class<?> getWrapperClass(String primitiveTypeName)
  {
    return WRAPPERS.get(primitiveTypeName);
  }

  /**
   * @return the wrapper class of the primitive type, e.g. Integer for <code>int.class</code>; any
   *         other class as it is
   */
  public static Class<?> getWrapperClass(Class<?> type)
  {
    if (type == null || !type.isPrimitive())
    {
      return type;
    }
    return WRAPPERS.get(type.getName());
  }

  /**
   * Prepares arguments for a reflective call: a null argument for a parameter of primitive type
   * becomes that type's default value (0, false), so the call does not fail; the others stay as
   * they are (the reflective call unboxes wrappers itself).
   *
   * @return a new array with the arguments
   */
  public static Object[] unboxArrayMethodArguments(Class<?>[] parameterTypes, Object[] args)
  {
    if (args == null)
    {
      return null;
    }
    Object[] result = args.clone();
    for (int pos = 0; pos < result.length && pos < parameterTypes.length; pos++)
    {
      Class<?> type = parameterTypes[pos];
      if (result[pos] == null && type.isPrimitive() && type != void.class)
      {
        result[pos] = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
      }
    }
    return result;
  }
}
