package ch.veltavan.ivy.scripting.objects;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection helper for {@link CompositeObject}s: finds the data fields of a composite class.
 */
public class CompositeHelper
{
  private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

  private CompositeHelper()
  {
  }

  /**
   * @param composite a composite object
   * @return the names of its data fields, fields of super classes first, each class in declaration
   *         order
   */
  public static List<String> getFieldNames(CompositeObject composite)
  {
    List<String> names = new ArrayList<>();
    for (Field field : getFields(composite.getClass()))
    {
      names.add(field.getName());
    }
    return names;
  }

  /**
   * @param compositeClass a class that extends {@link CompositeObject}
   * @return its data fields (not static, not synthetic), super class fields first; accessible
   */
  static List<Field> getFields(Class<?> compositeClass)
  {
    return FIELDS.computeIfAbsent(compositeClass, CompositeHelper::collectFields);
  }

  static Field getField(Class<?> compositeClass, String name)
  {
    for (Field field : getFields(compositeClass))
    {
      if (field.getName().equals(name))
      {
        return field;
      }
    }
    return null;
  }

  private static List<Field> collectFields(Class<?> compositeClass)
  {
    List<Field> fields = new ArrayList<>();
    if (compositeClass == null || compositeClass == CompositeObject.class || compositeClass == Object.class)
    {
      return fields;
    }
    fields.addAll(collectFields(compositeClass.getSuperclass()));
    for (Field field : compositeClass.getDeclaredFields())
    {
      if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
      {
        continue;
      }
      field.setAccessible(true);
      fields.add(field);
    }
    return Collections.unmodifiableList(fields);
  }
}
