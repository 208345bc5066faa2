/*
 * Turns each stored business-data type into a search-engine Index and supplies the template shared
 * by those indexes. all() asks the persistence for the stored types at call time and wraps each
 * one as a BusinessDataIndex. Each is then paired with its index name and an
 * IndexDataProviderForBusinessData bound to the persistence, security context and type. template()
 * names the template "businessdata" with a fixed version and a JSON resource kept beside this
 * class.
 */
package ch.veltavan.ivy.business.data.store.search.internal.searchengine;

import ch.veltavan.ivy.business.data.store.restricted.BusinessDataIndex;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.IBusinessDataManager;
import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.index.Index;
import ch.veltavan.ivy.searchengine.index.IndexDataProvider;
import ch.veltavan.ivy.searchengine.index.IndexProvider;
import ch.veltavan.ivy.searchengine.index.IndexTemplate;

import com.google.inject.Inject;

import jakarta.inject.Provider;

import java.util.List;

/**
 * Provides {@link Index}s for all {@link BusinessDataIndex}s
 *
 */
public class BusinessDataIndexProvider implements IndexProvider
{
  /**
   * Version of the businessdata index template.
   */
  public static final int CURRENT_TEMPLATE_VERSION = 74_000;

  private final IBusinessDataManager businessDataManager;
  /**
   * Resolved with get() in all() and again for every data provider, so the persistence is looked
   * up when indexes are built, not at construction.
   */
  private final Provider<BusinessDataPersistence> persistenceProvider;

  @Inject
  public BusinessDataIndexProvider(IBusinessDataManager businessDataManager,
          Provider<BusinessDataPersistence> persistenceProvider)
  {
    this.businessDataManager = businessDataManager;
    this.persistenceProvider = persistenceProvider;
  }

  @Override
  public List<Index> all()
  {
    // One Index is built per stored type, from that type's context and name, at call time. If
    // nothing is stored, the list is empty.
    return persistenceProvider.get().types().stream()
        .map(type -> BusinessDataIndex.create(type.context(), type.name()))
        .map(this::toIndex)
        .toList();
  }

  private Index toIndex(BusinessDataIndex index)
  {
    IndexName indexName = index.toIndexName();

    var provider = dataProvider(index);
    return new Index(indexName, provider);
  }

  /**
   * Binds the index's security context and type name, so that count() and read() on the resulting
   * provider cover only that one type.
   */
  private IndexDataProvider dataProvider(BusinessDataIndex index)
  {
    return new IndexDataProviderForBusinessData(
            persistenceProvider.get(),
            index.securityContext(),
            index.type());
  }

  @Override
  public IndexTemplate template()
  {
    // The JSON resource is resolved relative to this class's package, and getResource returns null
    // if it is not there.
    return new IndexTemplate("businessdata", CURRENT_TEMPLATE_VERSION,
            BusinessDataIndexProvider.class.getResource("businessdata-index-template.json"));
  }

}
