package ch.veltavan.ivy.scripting.objects.util;

import java.lang.reflect.Array;

/**
 * Example: arrayClassFor(String.class) returns String[].class. For int.class the result is
 * int[].class, although it is typed as Integer[].
 */
public class ArrayUtil {

  private ArrayUtil() {
    // utility class
  }

  /**
   * Determines the array class that matches the given <code>componentClass</code>, i.e. it
   * determines the array class <code>T[]</code> whose component type is <code>T</code>.
   *
   * @param <T>
   *          the component type of the desired array class
   *
   * @param componentClass
   *          class of the array component type
   *
   * @return the array class who has objects of the given component class as array elements
   */
  @SuppressWarnings("unchecked")
  public static <T> Class<T[]> arrayClassFor(Class<T> componentClass) {
    // an empty array instance is only created to obtain its class
    return (Class<T[]>) Array.newInstance(componentClass, 0).getClass();
  }
}
