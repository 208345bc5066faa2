package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.project.IIvyProject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EnumerationHelper
{
  private EnumerationHelper()
  {
  }

  /**
   * Returns null when the project class loader cannot find the class or when isEnum rejects it.
   * Loading with initialize=true runs the class's static initializers.
   */
  public static Class<?> getEnumerationForClassName(IIvyProject ivyProject, String enumClassName)
  {
    try
    {
      Class<?> clazz = Class.forName(enumClassName, true, ivyProject.getProjectClassLoader());

      if (!EnumerationHelper.isEnum(clazz))
      {
        return null;
      }

      return clazz;
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Checks whether the given type is an enumeration in the sense of a type with a list of predefined
   * possible values.
   * 
   * Besides JDK enum types, every type without public constructors is accepted as an enumeration.
   * 
   * @param clazz to test
   * @return true if the given type represents an enumeration of possible values
   */
  public static <T> boolean isEnum(Class<T> clazz)
  {
    if (clazz == null)
    {
      return false;
    }

    if (clazz.isEnum())
    {
      return true;
    }

    // Any public constructor disqualifies the type. A type with only non-public constructors
    // counts as an enumeration even if it has no constant fields.
    if (clazz.getConstructors().length > 0)
    {
      // we don't want: if someone can create instances than it is not an enum type
      return false;
    }

    return true;
  }

  /**
   * Fill the list with enumeration values for the specified class.
   * 
   * Supported are JDK enum types and types with public static constant fields of their own type.
   * 
   * @param clazz the enumeration type
   * @return the enumeration values, empty if clazz is null
   */
  public static <T> List<T> getEnumerationValues(Class<T> clazz)
  {
    List<T> ivyList = new ArrayList<T>();
    if (clazz == null)
    {
      return ivyList;
    }

    if (clazz.isEnum())
    {
      T[] enums = clazz.getEnumConstants();
      if (enums != null)
      {
        // This list is fixed-size and backed by the array. In every other case the returned list
        // is a growable ArrayList.
        ivyList = Arrays.asList(enums);
      }
    }
    else
    {
      // find public static 'enums' in the class
      for (Field f : EnumerationHelper.getEnumerationFields(clazz))
      {
        try
        {
          // get(null) works because getEnumerationFields selects only static fields. A field that
          // is still null adds a null element.
          ivyList.add((T) f.get(null));
        }
        catch (IllegalAccessException ex)
        {
          // this is not allowed to happen since we tested
          // the field already
          throw new RuntimeException("EnumerationHelper tries to collect the public static field: "
                  + f.getName(), ex);
        }
      }
    }

    return ivyList;
  }

  public static List<String> getEnumerationFieldNames(Class<?> clazz)
  {
    List<String> ivyList = new ArrayList<String>();
    for (Field f : EnumerationHelper.getEnumerationFields(clazz))
    {
      ivyList.add(f.getName());
    }
    return ivyList;
  }

  public static List<Field> getEnumerationFields(Class<?> clazz)
  {
    List<Field> ivyList = new ArrayList<Field>();
    if (clazz == null)
    {
      return ivyList;
    }

    if (clazz.getConstructors().length > 0)
    {
      // We don't want this class since someone can
      // create instances. So this type is no enum.
      return ivyList;
    }

    // getFields returns only public fields, including inherited ones. The type must equal clazz
    // exactly, so constants declared with a subtype or supertype are skipped.
    Field[] fields = clazz.getFields();
    for (int i = 0; i < fields.length; i++)
    {
      if (Modifier.isStatic(fields[i].getModifiers()) && (fields[i].getType().equals(clazz)))
      {
        ivyList.add(fields[i]);
      }
    }
    return ivyList;
  }

}
