package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IQueryResult;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The implementation of IQueryResult.
 *
 * @param <T> The type of each record that the query returns.
 */
public class QueryResult<T> implements IQueryResult<T>
{
  /**
   * One shared instance serves every element type, since its list is empty.
   */
  private static final QueryResult<?> EMPTY = new QueryResult<>(0, 0, Collections.<Object> emptyList());

  private final int startIndex;
  private final int allCount;
  private final List<T> results;

  /**
   * Creates a query result.
   * @param startIndex The start index of this query result.
   * @param allCount The total number of records that this query returns if it 
   *                 is executed without start index, or if it has a negative number
   *                 (-1) if it is not determined.
   * @param results The records of this query result.
   */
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
    // Converts an overall index to a list index. With startIndex 20, index 23 reads
    // results.get(3).
    return results.get(index - startIndex);
  }

  @Override
  public int getStartIndex()
  {
    return startIndex;
  }

  @Override
  public List<T> getResultList()
  {
    // Returns the list passed to the constructor, not a copy.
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
    return (QueryResult<T>) EMPTY;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("QueryResult [");
    // The end is exclusive: startIndex 20 with 5 results prints "20..25".
    builder.append(startIndex).append("..").append(startIndex + results.size());
    builder.append(" of ");
    // A negative allCount means the total is unknown and is printed as "?".
    if (allCount >= 0)
    {
      builder.append(allCount);
    }
    else
    {
      builder.append('?');
    }
    builder.append(' ').append(results);
    builder.append(']');
    return builder.toString();
  }
}
