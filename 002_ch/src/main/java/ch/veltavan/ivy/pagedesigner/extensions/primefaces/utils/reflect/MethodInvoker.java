/*
 * Calls one reflected method on a fixed object after converting string arguments to the method's
 * parameter types. Each string becomes a String, a boxed value of a primitive or wrapper type, or
 * is passed unchanged for an Object parameter. Reflective failures are logged and yield null, as
 * does a null argument array. Numbers that do not parse become 0 of their type.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.reflect;

import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodInvoker
{
  private final static Logger LOGGER = Logger.getLogger(MethodInvoker.class);

  private final Object fValueOwner;
  private final Method fMethod;

  public MethodInvoker(Object valueOwner, Method method)
  {
    fValueOwner = valueOwner;
    fMethod = method;
  }

  /**
   * Returns the method's result, or null for a void method or a failed call. The arguments are
   * indexed by the method's parameter count, so they must have at least that many entries; extra
   * entries are ignored.
   */
  public Object invoke(String... parameters)
  {
    if (parameters != null)
    {
      Object[] values = parseParameters(parameters);
      try
      {
        return fMethod.invoke(fValueOwner, values);
      }
      catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
      {
        // This also covers InvocationTargetException, which is thrown when the called method
        // itself throws.
        LOGGER.error("Error in calling setter " + fMethod.getName() + " of class " + fValueOwner.getClass().getName(), e);
      }
    }
    return null;
  }

  private Object[] parseParameters(String[] parameters)
  {
    Class[] parameterTypes = fMethod.getParameterTypes();
    Object[] values = new Object[parameterTypes.length];

    for (int i = 0; i < values.length; i++)
    {
      // Each argument is converted on its own, so one bad number only zeroes that position.
      values[i] = getValueOfSpecifiedType(parameterTypes[i], parameters[i]);
    }
    return values;
  }

  /**
   * A parameter type that none of the branches handles, such as a List, leaves result null, so
   * null is passed to the method. Boolean.valueOf gives true only for "true" in any case, so "yes"
   * becomes false.
   */
  private Object getValueOfSpecifiedType(Class<?> type, String value)
  {
    Object result = null;
    try
    {
      if (String.class.equals(type))
      {
        result = value;
      }
      else if (isInteger(type))
      {
        result = Integer.valueOf(value);
      }
      else if (isBoolean(type))
      {
        result = Boolean.valueOf(value);
      }
      else if (isDouble(type))
      {
        result = Double.valueOf(value);
      }
      else if (isFloat(type))
      {
        result = Float.valueOf(value);
      }
      else if (isCharacter(type))
      {
        result = value.charAt(0);
      }
      else if (isShort(type))
      {
        result = Short.valueOf(value);
      }
      else if (isByte(type))
      {
        result = Byte.valueOf(value);
      }
      else if (isLong(type))
      {
        result = Long.valueOf(value);
      }
      else if (Object.class.equals(type))
      {
        // pass the original string through
        result = value;
      }
      // Unparsable or null numbers fall to the catch below and yield 0 of the parameter's numeric
      // type. Other runtime failures, such as charAt on "", yield null.
      return result;
    }
    catch (NumberFormatException ex)
    {
      // return default 0 for values that are not parsable as numbers
      return getValueOfSpecifiedType(type, "0");
    }
    catch (RuntimeException ex)
    {
      // result is still null here
      return result;
    }
  }

  /**
   * True for both the primitive and the wrapper class, so long and Long parameters are converted
   * the same way. Each is… helper below follows the same pattern for its own type.
   */
  private boolean isLong(Class<?> type)
  {
    return !long.class.equals(type) && !Long.class.equals(type) ? false : true;
  }

  private boolean isByte(Class<?> type)
  {
    return !byte.class.equals(type) && !Byte.class.equals(type) ? false : true;
  }

  private boolean isShort(Class<?> type)
  {
    return !short.class.equals(type) && !Short.class.equals(type) ? false : true;
  }

  private boolean isCharacter(Class<?> type)
  {
    return !char.class.equals(type) && !Character.class.equals(type) ? false : true;
  }

  private boolean isFloat(Class<?> type)
  {
    return !float.class.equals(type) && !Float.class.equals(type) ? false : true;
  }

  private boolean isDouble(Class<?> type)
  {
    return !double.class.equals(type) && !Double.class.equals(type) ? false : true;
  }

  private boolean isBoolean(Class<?> type)
  {
    return !boolean.class.equals(type) && !Boolean.class.equals(type) ? false : true;
  }

  private boolean isInteger(Class<?> type)
  {
    return (!int.class.equals(type) && !Integer.class.equals(type)) ? false : true;
  }
}
