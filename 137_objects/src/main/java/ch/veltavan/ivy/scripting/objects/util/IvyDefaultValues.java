/*
 * Defines the IvyScript default value for each built-in type and answers whether a value is one.
 * Built-in defaults are fixed instances recognized by reference, so isDefaultObject tells a
 * default apart from an equal value created elsewhere, while isEqualToDefaultObject compares with
 * equals. Registered IIvyDefaultValueProvider instances extend all three lookups to further types.
 * They are kept in a static list, consulted in registration order, and never removed.
 */
package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.Time;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to define the IvyScript default values
 */
public class IvyDefaultValues
{
  // distinct instances, since default objects are recognized by identity
  public static final String DEFAULT_STRING = new String("");
  public static final Boolean DEFAULT_BOOLEAN = new Boolean(false);
  public static final Integer DEFAULT_INTEGER = new Integer(0);
  public static final Byte DEFAULT_BYTE = new Byte((byte)0);
  public static final Short DEFAULT_SHORT = new Short((short)0);
  public static final Long DEFAULT_LONG = new Long(0L);
  public static final Float DEFAULT_FLOAT = new Float(0.0F);
  public static final Double DEFAULT_DOUBLE = new Double(0.0);
  public static final BigInteger DEFAULT_BIG_INTEGER = new BigInteger("0");
  public static final BigDecimal DEFAULT_BIG_DECIMAL = new BigDecimal(0);
  /**
   * This is the same instance as DEFAULT_INTEGER, so the default for Number is an Integer zero.
   */
  public static final Integer DEFAULT_NUMBER = DEFAULT_INTEGER;
  public static final Character DEFAULT_CHARACTER = new Character('\0');
  /**
   * The ivy data object defaults are each type's own uninitialized constant, not new instances.
   */
  public static final Binary DEFAULT_BINARY = Binary.UNINITIALIZED_BINARY;
  public static final Date DEFAULT_DATE = Date.UNINITIALIZED_DATE;
  public static final DateTime DEFAULT_DATE_TIME = DateTime.UNINITIALIZED_DATE_TIME;
  public static final Time DEFAULT_TIME = Time.UNINITIALIZED_TIME;
  public static final Duration DEFAULT_DURATION = Duration.UNINITIALIZED_DURATION;
  public static final File DEFAULT_FILE = File.UNINITIALIZED_FILE;  

  /**
   * Shared by every lookup. A provider added twice is consulted twice, and the first one that
   * answers wins.
   */
  private static List<IIvyDefaultValueProvider> sProviders = new ArrayList<IIvyDefaultValueProvider>();
  
  private IvyDefaultValues()
  {
    // only static methods
  }
  
  public static void addDefaultValueProvider(IIvyDefaultValueProvider provider)
  {
    sProviders.add(provider);
  }
  
  public static boolean isDefaultObject(Object object)
  {
    // null counts as a default for any type.
    if (object == null)
    {
      return true;
    }
    else if (object instanceof String)
    {
      if (DEFAULT_STRING == object)
      {
        return true;
      }
    }
    else if (object instanceof Boolean)
    {
      if (DEFAULT_BOOLEAN == object)
      {
        return true;
      }
    }
    else if (object instanceof Number)
    {
      // The match is by identity only. For example, Integer.valueOf(0) is a cached instance, not
      // DEFAULT_INTEGER, so it returns false here while isEqualToDefaultObject returns true for
      // it.
      if (object == DEFAULT_INTEGER ||
          object == DEFAULT_BIG_DECIMAL ||
          object == DEFAULT_BIG_INTEGER ||
          object == DEFAULT_LONG ||
          object == DEFAULT_DOUBLE ||
          object == DEFAULT_FLOAT ||
          object == DEFAULT_SHORT ||
          object == DEFAULT_BYTE)
      {
        return true;
      }
    }
    else if (object instanceof IIvyDataObject)
    {
      // BusinessDuration's uninitialized constant is matched here too, though it has no DEFAULT_
      // field.
      if (object == DEFAULT_DURATION ||
          object == BusinessDuration.UNINITIALIZED_BUSINESS_DURATION ||
          object == DEFAULT_DATE ||
          object == DEFAULT_DATE_TIME ||
          object == DEFAULT_TIME ||
          object == DEFAULT_BINARY ||
          object == DEFAULT_FILE)
      {
        return true;
      }      
    }
    else if (object instanceof Character)
    {
      if (object == DEFAULT_CHARACTER)
      {
        return true;
      }      
    }
    else
    {     
      // Providers are consulted only for values of no built-in kind. An unmatched String, Number,
      // Boolean, Character or ivy data object returns false without asking them.
      for (IIvyDefaultValueProvider provider : sProviders)
      {
        if (provider.isDefaultObject(object))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Works like isDefaultObject but compares with equals, so any value equal to a built-in default
   * qualifies.
   */
  public static boolean isEqualToDefaultObject(Object object)
  {
    if (object == null)
    {
      return true;
    }
    else if (object instanceof String)
    {
      return DEFAULT_STRING.equals(object);
    }
    else if (object instanceof Boolean)
    {
      return DEFAULT_BOOLEAN.equals(object);
    }
    else if (object instanceof Number)
    {
      // Number equals is sensitive to type and scale. new BigDecimal("0.00") has scale 2, so it
      // does not equal DEFAULT_BIG_DECIMAL, which has scale 0. Likewise, -0.0 does not equal
      // DEFAULT_DOUBLE.
      if (object.equals(DEFAULT_INTEGER) ||
          object.equals(DEFAULT_BIG_DECIMAL) ||
          object.equals(DEFAULT_BIG_INTEGER) ||
          object.equals(DEFAULT_LONG) ||
          object.equals(DEFAULT_DOUBLE) ||
          object.equals(DEFAULT_FLOAT) ||
          object.equals(DEFAULT_SHORT) ||
          object.equals(DEFAULT_BYTE))

      {
        return true;
      }
    }
    else if (object instanceof IIvyDataObject)
    {
      // Each ivy data object's own equals decides the match.
      if (object.equals(DEFAULT_DURATION) ||
          object.equals(DEFAULT_DATE) ||
          object.equals(DEFAULT_DATE_TIME) ||
          object.equals(DEFAULT_TIME) ||
          object.equals(DEFAULT_BINARY) ||
          object.equals(DEFAULT_FILE))
      {
        return true;
      }
    }
    else if (object instanceof Character)
    {
      return object.equals(DEFAULT_CHARACTER);
    }
    else
    {
      // As in isDefaultObject, only values of no built-in kind reach the providers.
      for (IIvyDefaultValueProvider provider : sProviders)
      {
        if (provider.isEqualToDefaultObject(object))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  
  /**
   * Returns true when getDefaultObject yields a value, whether built-in or from a provider. It
   * also returns true when any provider reports knowing the class without returning an object.
   */
  public static boolean supportsDefaultObject(Class<?> clazz)
  {
    Object defaultObj = getDefaultObject(clazz);
    if (defaultObj != null)
    {
      return true;
    }
    
    for (IIvyDefaultValueProvider provider : sProviders)
    {
      if (provider.knowsDefaultObjectOf(clazz))
      {
        return true;
      }
    }
    return false;
  }
  

  @SuppressWarnings("unchecked")
  public static <T> T getDefaultObject(Class<T> clazz)
  {
    // A null class has no default and skips the providers.
    if (clazz == null)
    {
      return null;
    }
    else if (clazz == String.class)
    {
      return (T)DEFAULT_STRING;
    }
    else if (clazz == Boolean.class)
    {
      return (T)DEFAULT_BOOLEAN;
    }
    else if (Number.class.isAssignableFrom(clazz))
    {
      if (clazz == Number.class || clazz == Integer.class) return (T)DEFAULT_INTEGER;
      if (clazz == Byte.class) return (T)DEFAULT_BYTE;
      if (clazz == Short.class) return (T)DEFAULT_SHORT;
      if (clazz == Long.class) return (T)DEFAULT_LONG;
      if (clazz == Float.class) return (T)DEFAULT_FLOAT;
      if (clazz == Double.class) return (T)DEFAULT_DOUBLE;
      if (clazz == BigInteger.class) return (T)DEFAULT_BIG_INTEGER;
      if (clazz == BigDecimal.class) return (T)DEFAULT_BIG_DECIMAL;
      // Only the exact classes above match. Any other Number subclass returns null here without
      // consulting the providers.
      return null;
    }
    else if (IIvyDataObject.class.isAssignableFrom(clazz))
    {
      if (clazz == Date.class)
      {
        return (T)Date.UNINITIALIZED_DATE;
      }
      else if (clazz == DateTime.class)
      {
        return (T)DateTime.UNINITIALIZED_DATE_TIME;
      }
      else if (clazz == Time.class)
      {
        return (T)Time.UNINITIALIZED_TIME;
      }
      else if (clazz == Duration.class)
      {
        return (T)Duration.UNINITIALIZED_DURATION;
      }
      else if (clazz == BusinessDuration.class)
      {
        return (T)BusinessDuration.UNINITIALIZED_BUSINESS_DURATION;
      }
      else if (clazz == Binary.class)
      {
        return (T)Binary.UNINITIALIZED_BINARY;
      }
      else if (clazz == File.class)
      {
        return (T)File.UNINITIALIZED_FILE;
      }
    }
    else if (clazz == Character.class)
    {
        return (T)DEFAULT_CHARACTER;
    }

    // Reached for classes of no built-in kind and for unlisted ivy data object classes. Primitive
    // classes such as int.class also end up here, since Number.class.isAssignableFrom(int.class)
    // is false.
    for (IIvyDefaultValueProvider provider : sProviders)
    {
      T defaultObj = provider.getDefaultObject(clazz);
      if (defaultObj != null)
      {
        return defaultObj;
      }
    }
    // null means no default is known for the class.
    return null;
  }

}
