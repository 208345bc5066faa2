/*
 * Resolves EL bean properties whose names differ from the bean's property only in the case of the
 * first letter, such as "Name" for "name" or "uRL" for "URL". Each resolver method looks up a
 * property descriptor under the name with its first letter's case flipped. If none is found, it
 * returns without marking the property resolved, so later resolvers in the chain can try the name.
 * Reads that give null are passed to the auto-init helper. Non-null writes are reported to it
 * through setParentValue.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.dialog.execution.jsf.controller.el.resolver.IvyAutoInitBeanPropertyELResolver;

import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

import org.apache.commons.lang3.StringUtils;

/**
 * A property resolver which is able to resolve capitalized properties of beans.
 */
public class IvyCapitalizedBeanPropertyResolver extends ELResolver
{
  @Override
  public Object getValue(ELContext context, Object base, Object property)
          throws NullPointerException, PropertyNotFoundException, ELException
  {
    checkContextNotNull(context);
    // A null descriptor means the name matches neither pattern or the bean has no such property.
    // Returning before setPropertyResolved leaves the expression to the next resolver.
    PropertyDescriptor propertyDescriptor = getPropertyDescriptorOfUncapitalizedProperty(base, property);
    if (propertyDescriptor == null)
      return null;
    context.setPropertyResolved(true);
    Object value = BeanUtil.getPropertyValue(base, propertyDescriptor);
    if (value != null)
    {
      return value;
    }
    // Only a null read reaches autoInitRead, together with the declared property type. Its result
    // is returned in place of the null.
    return IvyAutoInitBeanPropertyELResolver.autoInitRead(context, base, property, value,
            propertyDescriptor.getPropertyType());
  }

  @Override
  public Class<?> getType(ELContext context, Object base, Object property)
          throws NullPointerException, PropertyNotFoundException, ELException
  {
    checkContextNotNull(context);
    PropertyDescriptor propertyDescriptor = getPropertyDescriptorOfUncapitalizedProperty(base, property);
    if (propertyDescriptor == null)
      return null;
    context.setPropertyResolved(true);
    return propertyDescriptor.getPropertyType();
  }

  @Override
  public void setValue(ELContext context, Object base, Object property, Object value)
          throws NullPointerException, PropertyNotFoundException, PropertyNotWritableException, ELException
  {
    checkContextNotNull(context);
    PropertyDescriptor propertyDescriptor = getPropertyDescriptorOfUncapitalizedProperty(base, property);
    if (propertyDescriptor == null)
      return;
    context.setPropertyResolved(true);
    BeanUtil.setPropertyValue(base, propertyDescriptor, value);
    // The property was marked resolved just above, so only a non-null value reaches
    // setParentValue. It receives the property name as written in the expression, not the flipped
    // one.
    if (context.isPropertyResolved() && value != null)
    {
      IvyAutoInitBeanPropertyELResolver.setParentValue(context, base, property);
    }
  }

  @Override
  public boolean isReadOnly(ELContext context, Object base, Object property)
          throws NullPointerException, PropertyNotFoundException, ELException
  {
    checkContextNotNull(context);
    PropertyDescriptor propertyDescriptor = getPropertyDescriptorOfUncapitalizedProperty(base, property);
    if (propertyDescriptor == null)
      return false;
    context.setPropertyResolved(true);

    // A property without a setter is reported read-only. Names this resolver does not handle
    // return false and stay unresolved.
    if (propertyDescriptor.getWriteMethod() == null)
    {
      return true;
    }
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

  /**
   * Returns null for a null base or property. For example, "Name" is looked up as "name" and "uRL"
   * is looked up as "URL". Both "name" and "URL" match neither check and give null.
   */
  private PropertyDescriptor getPropertyDescriptorOfUncapitalizedProperty(Object base, Object property)
  {
    if (base == null || property == null)
    {
      return null;
    }
    String propertyName = property.toString();
    if (isCapitalizedPropertyName(propertyName))
    {
      return BeanUtil.getPropertyDescriptor(base, StringUtils.uncapitalize(property.toString()));
    }
    else if (isSecondCharCapitalzedProperyName(propertyName))
    {
      //also recognize capitalized as bean
      return BeanUtil.getPropertyDescriptor(base, StringUtils.capitalize(property.toString()));
    }
    else
    {
      return null;
    }
  }

  /**
   * True for a single upper-case letter, or for an upper-case first letter followed by a
   * lower-case one. "A" and "Ab" qualify, but "AB" and "ab" do not, so all-caps names like "URL"
   * are never uncapitalized.
   */
  private boolean isCapitalizedPropertyName(String propertyName)
  {
    if (StringUtils.isEmpty(propertyName))
    {
      return false;
    }
    if (propertyName.length() == 1)
    {
      return Character.isUpperCase(propertyName.charAt(0));
    }
    if (Character.isUpperCase(propertyName.charAt(0)) && Character.isLowerCase(propertyName.charAt(1)))
    {
      return true;
    }
    return false;
  }

  /**
   * True only for names of at least two characters whose first is lower-case and second is
   * upper-case, as in "uRL". A single character never matches.
   */
  private boolean isSecondCharCapitalzedProperyName(String propertyName)
  {
    if (StringUtils.isEmpty(propertyName))
    {
      return false;
    }
    if (propertyName.length() >= 2)
    {
      if (Character.isLowerCase(propertyName.charAt(0)) && Character.isUpperCase(propertyName.charAt(1)))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Rejects a null context before any lookup, so every public resolver method fails the same way.
   */
  private void checkContextNotNull(ELContext context)
  {
    if (context == null)
    {
      throw new NullPointerException();
    }
  }
}
