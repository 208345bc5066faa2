package ch.veltavan.ivy.persistence;

import java.util.List;
import java.util.Optional;

/**
 * A page of query results.
 * @param <T> type of the result items
 */
public interface IQueryResult<T>
{
  /**
   * @return number of all items the query matches, or -1 if not computed
   */
  int getAllCount();

  /**
   * @return number of items in this result
   */
  int getResultCount();

  /**
   * @param index index within this result
   */
  T get(int index);

  /**
   * @param index index over all items the query matches
   */
  T getOverallBased(int index);

  /**
   * @return index over all matching items of the first item in this result
   */
  int getStartIndex();

  List<T> getResultList();

  Optional<T> getFirst();
}
