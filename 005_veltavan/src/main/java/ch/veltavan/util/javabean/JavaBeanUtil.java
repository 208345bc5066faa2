package ch.veltavan.util.javabean;

import ch.veltavan.util.ReflectionUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helpers for Java beans: set nested properties and describe a bean as text.
 */
public final class JavaBeanUtil
{
  private JavaBeanUtil()
  {
  }

  /**
   * Sets a property given by a path of property names separated by dots, e.g.
   * <code>address.street</code>. A missing (null) bean on the way is created with its constructor
   * without parameters.
   *
   * @throws IllegalArgumentException if a property on the path does not exist or cannot be written
   */
  public static void setFieldValueRecursively(Object bean, String propertyPath, Object value)
          throws IllegalAccessException, InvocationTargetException
  {
    Object current = bean;
    String[] names = propertyPath.split("\\.");
    for (int pos = 0; pos < names.length - 1; pos++)
    {
      PropertyDescriptor property = getProperty(current, names[pos]);
      Object next = read(current, property);
      if (next == null)
      {
        next = ReflectionUtil.createDefaultInstance(property.getPropertyType());
        write(current, property, next);
      }
      current = next;
    }
    write(current, getProperty(current, names[names.length - 1]), value);
  }

  /**
   * @return the class name and the readable properties of the bean, e.g.
   *         <code>Address[city=Zug, street=null]</code>; "null" for null
   */
  public static String dumpBean(Object bean)
  {
    if (bean == null)
    {
      return "null";
    }
    StringBuilder text = new StringBuilder(bean.getClass().getSimpleName()).append('[');
    boolean first = true;
    for (PropertyDescriptor property : getProperties(bean.getClass()))
    {
      Method getter = property.getReadMethod();
      if (getter == null || getter.getDeclaringClass() == Object.class)
      {
        continue;
      }
      if (!first)
      {
        text.append(", ");
      }
      first = false;
      text.append(property.getName()).append('=');
      try
      {
        text.append(getter.invoke(bean));
      }
      catch (ReflectiveOperationException | RuntimeException ex)
      {
        text.append('?');
      }
    }
    return text.append(']').toString();
  }

  private static PropertyDescriptor[] getProperties(Class<?> type)
  {
    try
    {
      BeanInfo info = Introspector.getBeanInfo(type);
      return info.getPropertyDescriptors();
    }
    catch (IntrospectionException ex)
    {
      throw new IllegalArgumentException("Cannot inspect " + type.getName(), ex);
    }
  }

  private static PropertyDescriptor getProperty(Object bean, String name)
  {
    for (PropertyDescriptor property : getProperties(bean.getClass()))
    {
      if (property.getName().equals(name))
      {
        return property;
      }
    }
    throw new IllegalArgumentException("Property " + name + " not found on " + bean.getClass().getName());
  }

  private static Object read(Object bean, PropertyDescriptor property)
          throws IllegalAccessException, InvocationTargetException
  {
    Method getter = property.getReadMethod();
    if (getter == null)
    {
      throw new IllegalArgumentException("Property " + property.getName() + " cannot be read");
    }
    return getter.invoke(bean);
  }

  private static void write(Object bean, PropertyDescriptor property, Object value)
          throws IllegalAccessException, InvocationTargetException
  {
    Method setter = property.getWriteMethod();
    if (setter == null)
    {
      throw new IllegalArgumentException("Property " + property.getName() + " cannot be written");
    }
    setter.invoke(bean, value);
  }
}
