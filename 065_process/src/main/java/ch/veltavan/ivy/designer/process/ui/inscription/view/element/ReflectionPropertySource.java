/*
 * Exposes an arbitrary object's public getters as read-only text properties, using each Method as
 * the descriptor id and invoking it on the object when a value is requested. Callers can hide
 * properties by display name through filter before the sheet asks for descriptors.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view.element;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javassist.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

class ReflectionPropertySource extends UnmodifiablePropertySource
{
  private Object object;

  /**
   * Filters accumulate across calls and are matched against display names, not method names.
   */
  private List<String> filters = new ArrayList<>();
  
  public ReflectionPropertySource(Object object)
  {
    this.object = object;
  }
  
  public void filter(String...propertiesToFilter)
  {
    filters.addAll(Arrays.asList(propertiesToFilter));
  }
  
  @Override
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    List<IPropertyDescriptor> properties = new ArrayList<>();
    for (Method method : object.getClass().getMethods())
    {
      if (isPublicGetter(method))
      {
        String propertyName = toDisplayName(method);
        if (!filters.contains(propertyName))
        {
          properties.add(new TextPropertyDescriptor(method, propertyName));
        }
      }
    }
    return properties.toArray(new IPropertyDescriptor[properties.size()]);
  }

  private static boolean isPublicGetter(Method method)
  {
    if (method.getName().equals("getClass"))
    {
      return false;
    }
    // Selection is by name prefix, no parameters and a non-void return type.
    if (method.getName().startsWith("get")
            && method.getParameterTypes().length == 0
            && method.getReturnType() != void.class
            && Modifier.isPublic(method.getModifiers()))
    {
      return true;
    }
    return false;
  }

  private static String toDisplayName(Method method)
  {
    // Strips the first get, then keeps an all-uppercase remainder as it is: getURL stays "URL"
    // while getName becomes "name", so filter("url") would not hide getURL.
    String propertyName = StringUtils.substringAfter(method.getName(), "get");
    if (StringUtils.isAllUpperCase(propertyName))
    {
      return propertyName;
    }
    return StringUtils.uncapitalize(propertyName);
  }

  @Override
  public Object getPropertyValue(Object id)
  {
    if (id instanceof Method)
    {
      Method method = (Method)id;
      // Any invocation failure yields null for that property.
      try
      {
        return method.invoke(object);
      }
      catch (Exception ex)
      {
        return null;
      }
    }
    return null;
  }
}
