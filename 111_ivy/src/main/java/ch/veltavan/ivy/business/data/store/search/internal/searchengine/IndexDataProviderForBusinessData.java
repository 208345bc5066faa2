/*
 * Feeds one business-data type's stored objects to the search engine, scoped by a security context
 * and type name. count() reports how many objects exist. read() pages through those modified after
 * a date by offset and limit, turning each into an IndexDocument.
 */
package ch.veltavan.ivy.business.data.store.search.internal.searchengine;

import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.IBusinessDataManager;
import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.searchengine.index.IndexDataProvider;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.Date;
import java.util.List;

public class IndexDataProviderForBusinessData implements IndexDataProvider
{
  private final BusinessDataPersistence persistence;
  private final ISecurityContext securityContext;
  private final String typeName;

  public IndexDataProviderForBusinessData(BusinessDataPersistence persistence, ISecurityContext securityContext, String typeName)
  {
    this.persistence = persistence;
    this.securityContext = securityContext;
    this.typeName = typeName;
  }

  @Override
  public long count()
  {
    return persistence.countOf(securityContext, typeName);
  }

  @Override
  public List<IndexDocument> read(Date modifiedAfter, int offset, int limit)
  {
    // Documents keep the order of the persistence batch, one per object, and an empty batch gives
    // an empty list.
    return persistence.readNextBatch(securityContext, typeName, modifiedAfter, offset, limit).stream()
            .map(IndexDataProviderForBusinessData::toDoc)
            .toList();
  }

  private static final IndexDocument toDoc(BusinessDataInfo<?> info)
  {
    // Only the id, the version and the search-index JSON of the raw value reach the index
    // document.
    return new IndexDocument(info.getId(), info.getVersion(), IBusinessDataManager.toSearchIndexJson(info.getRawValue()));
  }
}
