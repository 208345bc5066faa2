/*
 * EL resolver that intercepts writes of plain java.util.List values to bean properties typed as
 * the Ivy scripting List, and wraps them with List.forJavaList. The wrapper's entry meta type
 * comes from the property's generic type. getType reports java.util.List for such properties, so
 * the binding side supplies a Java list; setValue then converts the list, stores it and marks the
 * property resolved. In every other case the property stays unresolved, so later resolvers in the
 * chain handle it.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.scripting.objects.util.MetaType;

import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import javax.el.ELContext;
import javax.el.ELResolver;

/**
 * Converts automatically Java list to {@link ch.veltavan.ivy.scripting.objects.List} on JSF binding.
 */
public class IvyListResolver extends ELResolver
{
  @Override
  public Class<?> getType(ELContext context, Object base, Object property)
  {
    // Claims the property only when its descriptor declares an Ivy List type; otherwise returns
    // null and leaves the property unresolved.
    PropertyDescriptor propertyDescriptor = BeanUtil.getPropertyDescriptor(base, property);
    if (isIvyListProperty(propertyDescriptor))
    {
      context.setPropertyResolved(true);
      return List.class;
    }
    return null;
  }

  @Override
  public void setValue(ELContext context, Object base, Object property, Object value)
  {
    // Values that are not lists, and values that are already Ivy lists, pass through unresolved
    // and are written by other resolvers unchanged.
    if (isJavaList(value))
    {
      PropertyDescriptor propertyDescriptor = BeanUtil.getPropertyDescriptor(base, property);
      if (isIvyListProperty(propertyDescriptor))
      {
        // The parameterized type, for example List<String>, supplies the entry meta type for the
        // wrapper.
        Type parameterizedPropertyType = BeanUtil.getParameterizedPropertyType(propertyDescriptor);
        Object ivyList = toIvyList(parameterizedPropertyType, value);

        BeanUtil.setPropertyValue(base, propertyDescriptor, ivyList);
        context.setPropertyResolved(true);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private <T> Object toIvyList(Type listType, Object value)
  {
    List<T> list = (List<T>)value;
    return ch.veltavan.ivy.scripting.objects.List.forJavaList(getListEntryMetaType(listType), list);
  }

  @SuppressWarnings("unchecked")
  private <T> MetaType<T> getListEntryMetaType(Type type)
  {
    MetaType<?> metaType = MetaType.valueOfType(type);
    // The cast relies on the meta type of an Ivy List property being a MetaTypeList; its member
    // type becomes the entry type.
    return ((MetaType.MetaTypeList)metaType).getMemberType();
  }

  private boolean isJavaList(Object value)
  {
    // Null is not treated as a Java list, so setting null is left to other resolvers.
    if (value != null && List.class.isAssignableFrom(value.getClass()))
    {
      if (!ch.veltavan.ivy.scripting.objects.List.class.isAssignableFrom(value.getClass()))
      {
        return true;
      }
    }
    return false;
  }

  private static boolean isIvyListProperty(PropertyDescriptor propertyDescriptor)
  {
    if (propertyDescriptor == null)
    {
      return false;
    }
    return ch.veltavan.ivy.scripting.objects.List.class.isAssignableFrom(propertyDescriptor.getPropertyType());
  }

  // No interface methods needs to be implemented

  @Override
  public Object getValue(ELContext context, Object base, Object property)
  {
    // Reads are never claimed here; returning null without resolving passes them on to other
    // resolvers.
    return null;
  }

  @Override
  public boolean isReadOnly(ELContext context, Object base, Object property)
  {
    return false;
  }

  @Override
  public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
  {
    return null;
  }

  @Override
  public Class<?> getCommonPropertyType(ELContext context, Object base)
  {
    return null;
  }
}
