/*
 * Holds one page of a query's results, together with the page's offset in the full result set and
 * the total count, which toString prints as '?' when it is negative.
 */
package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IQueryResult;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QueryResult<T> implements IQueryResult<T>
{
  @SuppressWarnings("rawtypes")
  private static final QueryResult EMPTY = new QueryResult(0, 0, Collections.EMPTY_LIST);

  private final int startIndex;
  private final int allCount;
  private final List<T> results;

  public QueryResult(int startIndex, int allCount, List<T> results)
  {
    this.startIndex = startIndex;
    this.allCount = allCount;
    this.results = results;
  }

  @Override
  public int getAllCount()
  {
    return allCount;
  }

  @Override
  public int getResultCount()
  {
    return results.size();
  }

  @Override
  public T get(int index)
  {
    return results.get(index);
  }

  @Override
  public T getOverallBased(int index)
  {
    // Converts an index counted over the whole result set into a page index: with startIndex 20,
    // getOverallBased(23) reads results.get(3).
    return results.get(index-startIndex);
  }

  @Override
  public int getStartIndex()
  {
    return startIndex;
  }

  @Override
  public List<T> getResultList()
  {
    return results;
  }

  @Override
  public Optional<T> getFirst()
  {
    if (results.isEmpty())
    {
      return Optional.empty();
    }
    return Optional.of(results.get(0));
  }

  @SuppressWarnings("unchecked")
  public static <T> QueryResult<T> getEmpty()
  {
    return EMPTY;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    // The printed range is start..start+size, e.g. "QueryResult [20..30 of 95 [...]]".
    sb.append("QueryResult [")
      .append(startIndex).append("..")
      .append(startIndex + results.size())
      .append(" of ");
    if (allCount >= 0)
    {
      sb.append(allCount);
    }
    else
    {
      sb.append('?');
    }

    sb.append(' ')
      .append(results)
      .append(']');
    return sb.toString();
  }
}
