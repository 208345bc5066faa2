/*
 * Lists the getters of a process element interface as read-only descriptors, grouped under the
 * interface's simple name. For the Process interface only two methods declared on it are used. For
 * any other interface, every public method with no parameters and a non-void return is taken,
 * except those declared by BaseElement, HierarchicElement or NodeElement.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view.element;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

class EntityPropertiesProvider
{
  private Class<? extends BaseElement> interfaceType;

  public EntityPropertiesProvider(Class<? extends BaseElement> elementInterfaceType)
  {
    this.interfaceType = elementInterfaceType;
  }

  public List<PropertyDescriptor> getProperties()
  {
    List<PropertyDescriptor> properties = new ArrayList<>();
    for (Method method : getEntityMethods())
    {
      TextPropertyDescriptor property = new MethodPropertyDescriptor(method);
      property.setCategory(interfaceType.getSimpleName());
      properties.add(property);
    }
    return properties;
  }

  @SuppressWarnings("unchecked")
  private List<Method> getEntityMethods()
  {
    // This compares the class objects by identity, so a subinterface of Process takes the generic
    // getter path.
    if (interfaceType == ch.veltavan.ivy.process.model.Process.class)
    {
      return getProcessAttributes();
    }
    return resolveGetters();
  }

  private List<Method> getProcessAttributes()
  {
    try
    {
      // getDeclaredMethod finds only methods declared directly on Process, not inherited ones; if
      // either is missing, a RuntimeException stops the property list from being built.
      return Arrays.asList(
              interfaceType.getDeclaredMethod("getFullQualifiedName"),
              interfaceType.getDeclaredMethod("getDataType"));
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to resolve inscription property", ex);
    }
  }

  private List<Method> resolveGetters()
  {
    List<Method> methods = new ArrayList<>();
    List<Class<? extends BaseElement>> parentsToFilter = Arrays.asList(BaseElement.class,
            HierarchicElement.class,
            NodeElement.class);
    for (Method method : interfaceType.getMethods())
    {
      // The declaring class is compared exactly, so a getter redeclared in a subinterface is kept
      // even when a filtered parent also declares it.
      if (parentsToFilter.contains(method.getDeclaringClass()))
      {
        continue;
      }
      if (ArrayUtils.isNotEmpty(method.getParameterTypes()))
      {
        continue;
      }
      if (method.getReturnType().equals(void.class))
      {
        continue;
      }
      methods.add(method);
    }
    return methods;
  }

}
