package ch.veltavan.util.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Helpers for collections.
 */
public final class CollectionsUtil
{
  private CollectionsUtil()
  {
  }

  /**
   * @return a new, changeable list of the elements in their order
   */
  @SafeVarargs
  public static <T> List<T> listify(T... elements)
  {
    return new ArrayList<>(Arrays.asList(elements));
  }

  /**
   * @return a new, changeable list of the enumerated elements in their order
   */
  public static <T> List<T> toList(Enumeration<T> elements)
  {
    return Collections.list(elements);
  }
}
