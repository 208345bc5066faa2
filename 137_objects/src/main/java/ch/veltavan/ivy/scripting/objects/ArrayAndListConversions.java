package ch.veltavan.ivy.scripting.objects;

import java.lang.reflect.Array;

/**
 * Converts between java arrays (of objects or of primitives) and lists.
 */
final class ArrayAndListConversions
{
  private ArrayAndListConversions()
  {
  }

  /**
   * @param array a java array, of objects or of primitives
   * @return a fixed size list backed by the array: setting an element writes to the array
   * @throws IllegalArgumentException if the argument is no array
   */
  static AbstractArrayList<Object> arrayToList(Object array)
  {
    if (array == null || !array.getClass().isArray())
    {
      throw new IllegalArgumentException("Not an array: " + array);
    }
    return new ArrayWrapper(array);
  }

  /**
   * @param list a list
   * @param arrayClass the class of the array to create, e.g. int[].class
   * @return a new array of that class with the elements of the list. Numbers are converted to a
   *         primitive component type; null elements leave the default value (e.g. 0) in an array
   *         of primitives.
   */
  static Object listToArray(java.util.List<?> list, Class<?> arrayClass)
  {
    Class<?> componentType = arrayClass.getComponentType();
    Object array = Array.newInstance(componentType, list.size());
    int index = 0;
    for (Object element : list)
    {
      set(array, componentType, index++, element);
    }
    return array;
  }

  private static void set(Object array, Class<?> componentType, int index, Object value)
  {
    if (!componentType.isPrimitive())
    {
      Array.set(array, index, value);
      return;
    }
    if (value == null)
    {
      return;
    }
    if (value instanceof Number number)
    {
      if (componentType == Integer.TYPE)
      {
        Array.setInt(array, index, number.intValue());
      }
      else if (componentType == Long.TYPE)
      {
        Array.setLong(array, index, number.longValue());
      }
      else if (componentType == Double.TYPE)
      {
        Array.setDouble(array, index, number.doubleValue());
      }
      else if (componentType == Float.TYPE)
      {
        Array.setFloat(array, index, number.floatValue());
      }
      else if (componentType == Short.TYPE)
      {
        Array.setShort(array, index, number.shortValue());
      }
      else if (componentType == Byte.TYPE)
      {
        Array.setByte(array, index, number.byteValue());
      }
      else
      {
        Array.set(array, index, value);
      }
      return;
    }
    Array.set(array, index, value);
  }

  /**
   * Fixed size list view of an array of any component type.
   */
  private static final class ArrayWrapper extends AbstractArrayList<Object>
  {
    private final Object array;

    private ArrayWrapper(Object array)
    {
      this.array = array;
    }

    @Override
    Object getWrappedArray()
    {
      return array;
    }

    @Override
    public Object get(int index)
    {
      return Array.get(array, index);
    }

    @Override
    public Object set(int index, Object element)
    {
      Object old = Array.get(array, index);
      ArrayAndListConversions.set(array, array.getClass().getComponentType(), index, element);
      return old;
    }

    @Override
    public int size()
    {
      return Array.getLength(array);
    }
  }
}
