package ch.veltavan.ivy.persistence.internal.query;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Results of a query that are read from the executor page by page while they are iterated.
 * @param <V> type of the results
 */
public class PagedResult<V> extends PagedIterable<V> implements IPagedResult<V>
{
  public PagedResult(IQueryExecutor<V> executor, Query<V> query, int pageSize)
  {
    super(pages((start, count) -> executor.getResults(query, start, count), pageSize));
    API.checkParameterNotNull(executor, "executor");
    API.checkParameterNotNull(query, "query");
  }

  /**
   * @param pageReader reads the results from a start index with a maximum count
   * @return supplier of streams that read the pages one after the other until a page is not full
   */
  static <V> Supplier<Stream<V>> pages(BiFunction<Integer, Integer, List<V>> pageReader, int pageSize)
  {
    API.checkParameterLowerBorder(pageSize, "pageSize", 1);
    return () -> Stream.iterate(0, start -> start + pageSize)
            .map(start -> pageReader.apply(start, pageSize))
            .takeWhile(new UpToLastPage<>(pageSize))
            .flatMap(List::stream);
  }

  /**
   * Lets pages pass up to and including the first page that is not full.
   */
  private static final class UpToLastPage<V> implements Predicate<List<V>>
  {
    private final int pageSize;
    private boolean lastPagePassed;

    private UpToLastPage(int pageSize)
    {
      this.pageSize = pageSize;
    }

    @Override
    public boolean test(List<V> page)
    {
      if (lastPagePassed)
      {
        return false;
      }
      lastPagePassed = page.size() < pageSize;
      return !page.isEmpty();
    }
  }
}
