package ch.veltavan.ivy.persistence.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.util.List;

/**
 * Executes the query it was created for, e.g. <code>query.executor().results()</code>.
 * @param <V> type of the results
 */
@PublicAPI
public interface IFluentQueryExecutor<V>
{
  @PublicAPI
  List<V> results();

  @PublicAPI
  List<V> results(int startIndex, int count);

  @PublicAPI
  IPagedResult<V> resultsPaged();

  @PublicAPI
  IPagedResult<V> resultsPaged(int pageSize);

  @PublicAPI
  V firstResult();

  @PublicAPI
  Recordset recordset();

  @PublicAPI
  Recordset recordset(int startIndex, int count);

  @PublicAPI
  Object firstValue();

  @PublicAPI
  long count();
}
