/*
 * Turns query results into client objects. For a requested range, the service returns entity
 * handles, and a PersistentClientObjectList wraps them using the given provider to build client
 * objects. The base class adds checks, the secure filter, recordsets and counts.
 */
package ch.veltavan.ivy.persistence.restricted.client.query;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.persistence.query.Query;

import java.util.List;

/**
 *  Executes the query and creates client objects from persistent entities
 *
 * @param <D> Type of the entity.
 * @param <I> Type of the client object.
 */
public class QueryExecutor<D extends IPersistentObject, I> extends AbstractQueryExecutor<I>
{
  
  private final IPersistentClientObjectProvider<D, ? extends I> businessObjectProvider;

  protected QueryExecutor(IClassPersistencyService<D> classPersistencyService,
                IPersistentClientObjectProvider<D, ? extends I> businessObjectProvider)
  {
    super(classPersistencyService);
    this.businessObjectProvider = businessObjectProvider;
  }

  @Override
  public List<I> getResults(final Query<I> query, final int startIndex, final int count)
  {
    API.checkParameterNotNull(query, "query");
    API.checkParameterLowerBorder(startIndex, "startIndex", 0);
    API.checkParameterLowerBorder(count, "count", -1);
    checkExecutor(query);
    
    IClassPersistencyService<D> cps = getClassPersistencyService();
    // The entity query and the list construction both run inside one transaction, and the built
    // list is returned from executeAndGet.
    return cps.tx().executeAndGet(tx-> {
              List<IPersistentObjectHandle<D>> pobs = cps.queryEntities(tx, toPersistentQuery(query), startIndex, count);
              return new PersistentClientObjectList<>(businessObjectProvider, pobs); 
    });

  }

  @Override
  public I getFirstResult(final Query<I> query)
  {
    API.checkParameterNotNull(query, "query");
    // Requests a single row; an empty list gives null, otherwise its only element.
    List<I> results = getResults(query, 0, 1);
    if (results.isEmpty())
    {
      return null;
    }
    return results.get(0);
  }
  
}
