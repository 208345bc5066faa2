package ch.veltavan.ivy.persistence.internal.query;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.client.query.EntityQueryExecutor;

/**
 * Entities of a query that are read page by page while they are iterated.
 * @param <D> type of the entities
 * @param <I> type of the client objects the query is written for
 */
public class PagedEntities<D extends IPersistentObject, I> extends PagedIterable<D> implements IPagedResult<D>
{
  public PagedEntities(EntityQueryExecutor<D, I> executor, Query<I> query, int pageSize)
  {
    super(PagedResult.pages((start, count) -> executor.getResults(query, start, count), pageSize));
    API.checkParameterNotNull(executor, "executor");
    API.checkParameterNotNull(query, "query");
  }
}
