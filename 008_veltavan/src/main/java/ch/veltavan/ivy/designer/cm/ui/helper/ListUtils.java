/*
 * Merges several lists into one new list that holds each distinct element once, judged by equals
 * and hashCode.
 */
package ch.veltavan.ivy.designer.cm.ui.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ListUtils
{
  private ListUtils()
  {
  }

  /**
   * Union a list of unique source lists
   * @param collectionOflists
   */
  public static <T> List<T> unionUnique(List<List<T>> collectionOflists)
  {
    List<T> result = new ArrayList<>();
    Set<T> resultSet = new HashSet<>();

    if (collectionOflists.isEmpty())
    {
      return result;
    }

    for (List<T> list : collectionOflists)
    {
      resultSet.addAll(list);
    }

    // The order follows the HashSet's iteration, not the order of the input lists.
    result.addAll(resultSet);

    return result;
  }
}
