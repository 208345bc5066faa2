/*
 * Runs business data queries and turns each persistent handle found into a
 * BusinessDataInfoSystemDb for the requested class. The class and the persistence service are
 * captured by the conversion lambda passed to QueryExecutor.
 */
package ch.veltavan.ivy.business.data.store.internal.db;

import ch.veltavan.ivy.application.internal.data.BusinessDataData;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;

class BusinessDataQueryExecutor<T> extends QueryExecutor<BusinessDataData, BusinessDataInfo<T>>
{
  BusinessDataQueryExecutor(Class<T> type, IClassPersistencyService<BusinessDataData> persistence)
  {
    super(persistence, (IPersistentObjectHandle<BusinessDataData> handle) ->
            toInfo(persistence, handle, type));
  }

  private static <T> BusinessDataInfo<T> toInfo(IClassPersistencyService<BusinessDataData> persistence,
          IPersistentObjectHandle<BusinessDataData> handle, Class<T> type)
  {
    // Calls persistence.transaction() again for every handle and loads the row inside it, because
    // handle.getObject needs a transaction.
    return persistence.transaction().executeAndGet(
            (IPersistentTransaction tx) -> new BusinessDataInfoSystemDb<>(handle.getObject(tx), type));
  }
}
