// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reflection helpers: annotated members of a class hierarchy, property paths and #{...} expressions. */
final class Members
{
  private static final Pattern EXPRESSION = Pattern.compile("#\\{([^}]*)\\}");

  private Members()
  {
  }

  /** fields and methods of the class, its super classes and interfaces (sub class first) */
  static List<AccessibleObject> of(Class<?> type)
  {
    List<AccessibleObject> result = new ArrayList<>();
    collect(type, result, new LinkedHashSet<>());
    return result;
  }

  private static void collect(Class<?> type, List<AccessibleObject> result, Set<Class<?>> visited)
  {
    if (type == null || type == Object.class || !visited.add(type))
    {
      return;
    }
    for (Field field : type.getDeclaredFields())
    {
      if (!field.isSynthetic())
      {
        result.add(field);
      }
    }
    for (Method method : type.getDeclaredMethods())
    {
      if (method.isSynthetic() || method.isBridge())
      {
        continue;
      }
      result.add(method);
    }
    collect(type.getSuperclass(), result, visited);
    for (Class<?> itf : type.getInterfaces())
    {
      collect(itf, result, visited);
    }
  }

  static String name(AccessibleObject member)
  {
    String name = ((Member) member).getName();
    if (member instanceof Method)
    {
      if (name.startsWith("get") && name.length() > 3)
      {
        return decapitalize(name.substring(3));
      }
      if (name.startsWith("is") && name.length() > 2 && Character.isUpperCase(name.charAt(2)))
      {
        return decapitalize(name.substring(2));
      }
    }
    return name;
  }

  private static String decapitalize(String name)
  {
    if (name.length() > 1 && Character.isUpperCase(name.charAt(1)))
    {
      return name;
    }
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  static Class<?> type(AccessibleObject member)
  {
    return member instanceof Field field ? field.getType() : ((Method) member).getReturnType();
  }

  static Type genericType(AccessibleObject member)
  {
    return member instanceof Field field ? field.getGenericType() : ((Method) member).getGenericReturnType();
  }

  /** element class of a collection or array type, or null */
  static Class<?> elementType(AccessibleObject member)
  {
    Class<?> type = type(member);
    if (type.isArray())
    {
      return type.getComponentType();
    }
    if (Collection.class.isAssignableFrom(type) && genericType(member) instanceof ParameterizedType parameterized)
    {
      Type argument = parameterized.getActualTypeArguments()[0];
      if (argument instanceof Class<?> cls)
      {
        return cls;
      }
      if (argument instanceof ParameterizedType p && p.getRawType() instanceof Class<?> cls)
      {
        return cls;
      }
    }
    return null;
  }

  static Object read(AccessibleObject member, Object target) throws Exception
  {
    member.setAccessible(true);
    try
    {
      if (member instanceof Field field)
      {
        return field.get(Modifier.isStatic(field.getModifiers()) ? null : target);
      }
      return ((Method) member).invoke(target);
    }
    catch (InvocationTargetException ex)
    {
      throw unwrap(ex);
    }
  }

  static Exception unwrap(InvocationTargetException ex)
  {
    Throwable cause = ex.getCause();
    if (cause instanceof Exception exception)
    {
      return exception;
    }
    if (cause instanceof Error error)
    {
      throw error;
    }
    return ex;
  }

  /** reads a property path like <code>engine.processModelVersion.name</code> from the object */
  static Object property(Object target, String path) throws Exception
  {
    Object current = target;
    for (String part : path.trim().split("\\."))
    {
      if (current == null)
      {
        return null;
      }
      if (current instanceof Map<?, ?> map && !hasProperty(current.getClass(), part))
      {
        current = map.get(part);
        continue;
      }
      AccessibleObject member = findProperty(current.getClass(), part);
      if (member == null)
      {
        throw new IllegalArgumentException("No property '" + part + "' on " + current.getClass().getName());
      }
      current = read(member, current);
    }
    return current;
  }

  private static boolean hasProperty(Class<?> type, String name)
  {
    return findProperty(type, name) != null;
  }

  private static AccessibleObject findProperty(Class<?> type, String name)
  {
    String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (String methodName : new String[] {"get" + capitalized, "is" + capitalized, name})
    {
      for (Class<?> cls = type; cls != null; cls = cls.getSuperclass())
      {
        for (Method method : cls.getDeclaredMethods())
        {
          if (method.getName().equals(methodName) && method.getParameterCount() == 0
                  && method.getReturnType() != void.class)
          {
            return method;
          }
        }
      }
    }
    for (Class<?> cls = type; cls != null; cls = cls.getSuperclass())
    {
      for (Field field : cls.getDeclaredFields())
      {
        if (field.getName().equals(name))
        {
          return field;
        }
      }
    }
    return null;
  }

  /** replaces each #{path} of the text by the value of the path read from the object */
  static String evaluate(String text, Object target)
  {
    if (text == null || text.indexOf("#{") < 0)
    {
      return text;
    }
    Matcher matcher = EXPRESSION.matcher(text);
    StringBuilder result = new StringBuilder();
    while (matcher.find())
    {
      Object value;
      try
      {
        value = property(target, matcher.group(1));
      }
      catch (Exception ex)
      {
        throw new IllegalArgumentException("Cannot evaluate '" + matcher.group() + "' on " + target, ex);
      }
      matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(value)));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  static boolean isSet(Class<?> type)
  {
    return type != null && type != Object.class && type != void.class;
  }
}
