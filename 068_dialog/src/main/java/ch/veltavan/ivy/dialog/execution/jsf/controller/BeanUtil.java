/*
 * Reads and writes JavaBean properties for the ivy EL resolvers through java.beans introspection.
 * getPropertyDescriptor finds a property's descriptor by name. getPropertyValue and
 * setPropertyValue then call its getter or setter through the shared invoke helper. That helper
 * turns reflection failures into ELException, so callers only deal with EL exceptions.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

/**
 * Bean property access for the ivy EL resolvers.
 */
final class BeanUtil
{
  private BeanUtil()
  {
  }

  /**
   * @return the descriptor of the bean property of base named like property, or null if base or
   *         property is null or base has no such property
   */
  static PropertyDescriptor getPropertyDescriptor(Object base, Object property)
  {
    if (base == null || property == null)
    {
      return null;
    }
    // The property key may be any object and is matched by its string form against the descriptor
    // names.
    String propertyName = property.toString();
    try
    {
      // Introspector caches the BeanInfo per class, so repeated lookups on the same bean class do
      // not introspect it again.
      BeanInfo beanInfo = Introspector.getBeanInfo(base.getClass());
      for (PropertyDescriptor propertyDescriptor : beanInfo.getPropertyDescriptors())
      {
        if (propertyName.equals(propertyDescriptor.getName()))
        {
          return propertyDescriptor;
        }
      }
      return null;
    }
    catch (IntrospectionException ex)
    {
      throw new ELException("Could not read the properties of " + base.getClass().getName(), ex);
    }
  }

  static Object getPropertyValue(Object base, PropertyDescriptor propertyDescriptor)
  {
    Method readMethod = propertyDescriptor.getReadMethod();
    // A property with only a setter has no read method; this is reported as
    // PropertyNotFoundException, the EL exception for a property that cannot be read.
    if (readMethod == null)
    {
      throw new PropertyNotFoundException("Property '" + propertyDescriptor.getName() + "' of "
              + base.getClass().getName() + " is not readable");
    }
    return invoke(readMethod, base);
  }

  static void setPropertyValue(Object base, PropertyDescriptor propertyDescriptor, Object value)
  {
    Method writeMethod = propertyDescriptor.getWriteMethod();
    // A property with only a getter is reported as PropertyNotWritableException, so a resolver
    // need not check writability before calling.
    if (writeMethod == null)
    {
      throw new PropertyNotWritableException("Property '" + propertyDescriptor.getName() + "' of "
              + base.getClass().getName() + " is not writable");
    }
    invoke(writeMethod, base, value);
  }

  /**
   * @return the generic type of the property, taken from its getter or else from its setter
   */
  static Type getParameterizedPropertyType(PropertyDescriptor propertyDescriptor)
  {
    Method readMethod = propertyDescriptor.getReadMethod();
    // For a getter such as List<String> getItems(), the generic return type keeps the element type
    // String, which the plain property type would reduce to List.
    if (readMethod != null)
    {
      return readMethod.getGenericReturnType();
    }
    return propertyDescriptor.getWriteMethod().getGenericParameterTypes()[0];
  }

  private static Object invoke(Method method, Object base, Object... args)
  {
    try
    {
      return method.invoke(base, args);
    }
    catch (InvocationTargetException ex)
    {
      // The cause is unwrapped so the EL error carries the exception the getter or setter itself
      // threw, not the reflection wrapper.
      throw new ELException(ex.getCause());
    }
    catch (IllegalAccessException ex)
    {
      throw new ELException(ex);
    }
  }
}
