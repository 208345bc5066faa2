/*
 * Static helpers for script code: casting strings to Ivy types, turning values into strings, and
 * walking dotted field paths such as "address.city". The path methods split the path on dots with
 * a StringTokenizer and recurse once per segment, resolving each segment through IIvyField
 * metadata. Validation follows declared field types, while reading and writing ask the class
 * repository for the Ivy class of each value; writing reuses castStringToType for string input.
 */
package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.impl.InstructionArrayHelper;
import ch.veltavan.ivy.scripting.language.impl.ThrowExceptionHandlerNotAvailableInstructionCreator;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.impl.BooleanClass;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.ivy.scripting.types.impl.NumberClass;

import java.util.Enumeration;
import java.util.Objects;
import java.util.StringTokenizer;

public class ScriptHelper
{
  // helper for the casting expression; returns the object unchanged
  
  public static Object castToType (IIvyClass<?> type, Object obj)
  {
    return obj;
  }
  
  public static Object castStringToType (IIvyClass<?> type, String str) throws IvyScriptCastException
  {
    try
    {
      // The String check comes first, so a String target always gets the input back unchanged.
      Class<?> cls = type.getJavaClass ();
      if (String.class == cls)
      {
        return str;
      }
      else if (type instanceof NumberClass)
      {
        // NumberFormatException extends IllegalArgumentException, so an unparsable number such as
        // "12a" ends in the catch below and becomes an IvyScriptCastException.
        return parseNumber (str);
      }
      else if (type instanceof BooleanClass)
      {
        // Boolean.valueOf does not fail: only "true", ignoring case, gives true, so "yes" gives
        // false.
        return Boolean.valueOf(str);
      }
      else if (type instanceof JavaClass)
      {
        // Only these three JavaClass types are built from text; an IllegalArgumentException from
        // their constructors is wrapped below.
        if (type.getJavaClass() == DateTime.class)
        {
          return new DateTime(str);
        }
        if (type.getJavaClass() == Time.class)
        {
          return new Time(str);
        }
        if (type.getJavaClass() == Date.class)
        {
          return new Date(str);
        }
      }

      return str;
    }
    catch (IllegalArgumentException ex)
    {
      throw new IvyScriptCastException(str, type);
    }
  }

  /**
   * Provide string conversion in script code.
   *
   * If object is not null, its {@link Object#toString()} representation is returned.
   */
  public static String convertToString(Object object)
  {
    if (object == null)
    {
      // null is converted to an empty string
      return "";
    }
    return object.toString();
  }


  public static IIvyScriptInstruction createThrowExceptionHandlerNotAvailableInstruction(IIvyScriptInstruction arguments)
  {
    return ThrowExceptionHandlerNotAvailableInstructionCreator.create(arguments);
  }

  public static Number parseNumber(String str) throws NumberFormatException
  {
    return NumberUtil.parseNumber(str);
  }

  public static IIvyScriptInstruction[] getInnerInstructions(IIvyScriptInstruction instruction)
  {
    return InstructionArrayHelper.getInnerInstructions(instruction);
  }

  /**
   * Validates the StringTokenizer path including all subfields.
   * If the path is not valid, null is returned.
   */
  public static IIvyClass<?> validateIvyScriptPath(IIvyClass<?> type, Enumeration<Object> path)
  {
    // Each call consumes one segment; when none remain, the type reached is the type of the
    // innermost field.
    if ( !path.hasMoreElements() )
    {
      return type; // the end of the ivy script path, we reached the inner most field
    }
    final String subfieldPath = (String)path.nextElement();

    final IIvyField subfield = type.getField(subfieldPath);
    if (subfield == null)
    {
      // An unknown segment anywhere in the path makes the whole path invalid.
      return null;
    }
    return validateIvyScriptPath(subfield.getType(), path);
  }
  
  public static IIvyClass<?> validateIvyScriptPath(IIvyClass<?> type, String ivyScriptPath)
  {
    final StringTokenizer path = new StringTokenizer(ivyScriptPath, ".");
    // StringTokenizer skips empty tokens, so "a..b" is handled like "a.b", and an empty path or
    // one made only of dots yields null.
    if (path.hasMoreElements())
    {
      return validateIvyScriptPath(type, path);
    }
    return null;
  }
  
  public static Object getObjectForIvyScriptPath(Object value, String ivyScriptPath, IIvyScriptClassRepository context)
          throws IvyScriptException
  {
    final StringTokenizer path = new StringTokenizer(ivyScriptPath, ".");
    if (path.hasMoreElements())
    {
      return getObjectForIvyScriptPath(value, path, context);
    }
    return null;
  }
  
  private static Object getObjectForIvyScriptPath(Object value, StringTokenizer path, IIvyScriptClassRepository context)
          throws IvyScriptException
  {
    if ( !path.hasMoreElements() )
    {
      return value; // the end of the ivy script path, we reached the inner most field
    }
    final String subfieldPath = (String)path.nextElement();

    // The Ivy class comes from the current value itself rather than from a declared type, so each
    // step depends on the object stored in the previous field.
    final IIvyClass<?> clazz = context.getIvyClassOf(value);
    final IIvyField subfield = clazz.getField(subfieldPath);

    if (subfield == null)
    {
      return null;
    }

    // For "address.city" the address field is read from value, then city is read from that result.
    return getObjectForIvyScriptPath(subfield.get(value), path, context);
  }

  public static boolean setObjectForIvyScriptPath(Object value, String ivyScriptPath, IIvyScriptClassRepository context, Object newValue)
          throws IvyScriptException
  {
    final StringTokenizer path = new StringTokenizer(ivyScriptPath, ".");
    if (path.hasMoreElements())
    {
      return setObjectForIvyScriptPath(value, path, context, newValue);
    }
    return false;
  }
  
  private static boolean setObjectForIvyScriptPath(Object value, StringTokenizer path, IIvyScriptClassRepository context, Object newValue)
          throws IvyScriptException
  {
    // This nextElement call always has a token left: the public overload checks first, and the
    // recursive call below runs only when more segments remain.
    final String subfieldPath = (String)path.nextElement();

    final IIvyClass<?> clazz = context.getIvyClassOf(value);
    final IIvyField subfield = clazz.getField(subfieldPath);

    if (subfield == null)
    {
      return false;
    }

    if ( !path.hasMoreElements() )    // inner most level reached, set value of field
    {
      final Object oldValue = subfield.get(value);
      // The comparison uses newValue before any cast, so setting the string "5" on a field holding
      // the number 5 is not seen as equal, and the value is cast and written.
      if (Objects.equals(oldValue, newValue))
      {
        return false; // Do not set value of myBo.myX if it was already "MyValue"
      }
      if (newValue instanceof String)
      {
        // A string goes through castStringToType with the field's type, so "12" for a number field
        // is stored as the parsed number.
        newValue = castStringToType(subfield.getType(), (String)newValue);
      }
      subfield.set(value, newValue);
      return true;
    }
    else                              // get inner object
    {
      // Intermediate objects are only read, never created, and the last field is set on the object
      // already stored there.
      return setObjectForIvyScriptPath(subfield.get(value), path, context, newValue);
    }
  }
}
