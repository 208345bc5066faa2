/*
 * Repository of BusinessDataInfo for one business data type. Queries go to
 * BusinessDataPersistence, scoped to the security context of the application obtained from the
 * provider. Single-object lookups read only the in-memory info cache and never touch persistence.
 */
package ch.veltavan.ivy.business.data.store.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.BusinessDataInfoRepository;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.persistence.query.IPagedResult;

import com.google.inject.Provider;

import java.util.Arrays;

public class BusinessDataInfoRepositoryImpl<T> implements BusinessDataInfoRepository<T>
{
  private final Class<T> type;
  private final BusinessDataPersistence persistence;
  private final Provider<IApplication> applicationProvider;

  public BusinessDataInfoRepositoryImpl(Class<T> type, BusinessDataPersistence persistence, Provider<IApplication> applicationProvider)
  {
    this.type = type;
    this.persistence = persistence;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public IPagedResult<BusinessDataInfo<T>> all(Filter... filters)
  {
    // Each filter must be a BusinessDataPersistence.Filter; any other implementation fails the
    // cast with ClassCastException.
    var pFilters = Arrays.stream(filters)
            .map(BusinessDataPersistence.Filter.class::cast)
            .toArray(BusinessDataPersistence.Filter[]::new);
    // The application is obtained from the provider on each call rather than being fixed at
    // construction.
    return persistence.all(type, applicationProvider.get().getSecurityContext(), pFilters);
  }

  @Override
  public BusinessDataInfo<T> get(T object)
  {
    return getInfoFromCache(object);
  }

  static <T> BusinessDataInfo<T> getInfoFromCache(T object)
  {
    // The null check is needed because the cache calls getClass() on its argument; unregistered
    // objects also yield null.
    return object == null ? null : BusinessDataInfoCache.getInfo(object);
  }

}
