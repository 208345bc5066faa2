/*
 * Stores business data objects as JSON and loads them back, while a cache links each loaded or
 * saved object to its BusinessDataInfo (id, version, type). Lookups by type go through the context
 * provider, which resolves the id bound to that type in the current context. Creating or deleting
 * writes the stored content and the context entry inside one persistence transaction. save writes
 * only if the stored version still matches the cached one, and update retries a load-change-save
 * cycle until a save succeeds. Each successful deserialize registers the new object in the cache,
 * so objects returned by find or get can later be saved, updated or deleted.
 */
package ch.veltavan.ivy.business.data.store.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.BusinessDataInfoRepository;
import ch.veltavan.ivy.business.data.store.BusinessDataRepository;
import ch.veltavan.ivy.business.data.store.BusinessDataUpdater;
import ch.veltavan.ivy.business.data.store.context.internal.BusinessDataContextProvider;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataTypeLoader;
import ch.veltavan.ivy.business.data.store.search.Query;
import ch.veltavan.ivy.business.data.store.search.internal.QueryImpl;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.JacksonSerializer;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.restricted.businesscase.BusinessCaseDataService;

import com.google.inject.Provider;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class BusinessDataRepositoryImpl implements BusinessDataRepository
{
  @Inject
  private BusinessDataPersistence persistence;
  @Inject
  private Provider<IApplication> applicationProvider;
  @Inject
  private Provider<ISession> sessionProvider;
  @Inject
  private BusinessDataTypeLoader typeLoader;
  /**
   * Gives, per type, the context store that binds a business data id to the current context; used
   * by get, find and exists by type, and kept in step on create and delete.
   */
  @Inject
  private BusinessDataContextProvider contextProvider;
  /**
   * Maps a business case and a type to a stored id for find(IBusinessCase, Class).
   */
  @Inject
  private BusinessCaseDataService businessCaseDataService;
  @Inject
  private ISecurityContext securityContext;

  @Override
  public <T> String getId(T value)
  {
    // Only the cache is consulted, so an object that was never loaded or saved through this
    // repository yields null.
    BusinessDataInfo<T> businessDataInfo = BusinessDataInfoRepositoryImpl.getInfoFromCache(value);
    if (businessDataInfo == null)
    {
      return null;
    }
    return businessDataInfo.getId();
  }

  @Override
  public <T> BusinessDataInfo<T> getInfo(T value)
  {
    return BusinessDataInfoRepositoryImpl.getInfoFromCache(value);
  }

  /**
   * Falls back to the id bound in the context when the object has no cache entry; returns null for
   * a null value or when no id is bound to the value's runtime class.
   */
  private <T> BusinessDataInfo<T> getInfoFromCacheOrContext(T value)
  {
    if (value == null)
    {
      return null;
    }
    BusinessDataInfo<T> info = BusinessDataInfoRepositoryImpl.getInfoFromCache(value);
    if (info != null)
    {
      return info;
    }

    return getInfoFromContext(value);
  }

  @SuppressWarnings("unchecked")
  private <T> BusinessDataInfo<T> getInfoFromContext(T value)
  {
    Class<T> type = (Class<T>) value.getClass();
    String id = getIdFromContext(type);
    if (id == null)
    {
      return null;
    }
    return findBusinessDataInfo(id, type);
  }

  /**
   * Returns the stored object bound to the context, or a new instance made by the context when no
   * id is bound or nothing is stored under it; that new instance is not saved here.
   */
  @Override
  public <T> T get(Class<T> type)
  {
    T object = find(type);
    if (object != null)
    {
      return object;
    }
    return contextProvider.forType(type).newInstance(type);
  }

  private <T> T find(Class<T> type)
  {
    assertContextType(type);
    String id = getIdFromContext(type);
    if (id == null)
    {
      return null;
    }

    return find(id, type);
  }

  private void assertContextType(Class<?> type)
  {
    contextProvider.assertContextType(type);
  }

  @Override
  public <T> T find(String id, Class<T> type)
  {
    if (id == null)
    {
      return null;
    }
    BusinessDataInfo<T> info = findBusinessDataInfo(id, type);
    if (info == null)
    {
      return null;
    }
    return toType(info);
  }

  /**
   * Each returned object is deserialized and therefore registered in the cache; entries follow the
   * list that persistence.all returns.
   */
  public <T> List<T> all(List<String> ids, Class<T> type)
  {
    List<BusinessDataInfo<T>> infos = allBusinessDataInfo(ids, type);
    return infos.stream().map(this::toType).collect(Collectors.toList());
  }

  private <T> T toType(BusinessDataInfo<T> info)
  {
    return deserialize(info, info.getRawValue());
  }

  public <T> List<BusinessDataInfo<T>> allBusinessDataInfo(List<String> ids, Class<T> type)
  {
    return persistence.all(ids, type);
  }

  @Override
  public <T> T find(IBusinessCase businessCase, Class<T> type)
  {
    assertContextType(type);
    // When no id is mapped for the case, find(null, type) returns null.
    String businessDataId = businessCaseDataService.find(businessCase, type);
    return find(businessDataId, type);
  }

  private <T> String getIdFromContext(Class<T> type)
  {
    return contextProvider.forType(type).find(type);
  }

  public <T> BusinessDataInfo<T> findBusinessDataInfo(String id, Class<T> type)
  {
    // A null type returns null without reaching persistence.
    if (type == null)
    {
      return null;
    }
    return persistence.find(id, type);
  }

  @Override
  public boolean exists(String id)
  {
    return persistence.exists(id);
  }

  @Override
  public <T> boolean exists(Class<T> type)
  {
    assertContextType(type);
    String id = getIdFromContext(type);
    return exists(id);
  }

  @Override
  public <T> Query<T> search(Class<T> type)
  {
    return new QueryImpl<>(securityContext.getName(), type);
  }

  @Override
  public <T> BusinessDataInfoRepository<T> infos(Class<T> type)
  {
    return new BusinessDataInfoRepositoryImpl<>(type, persistence, applicationProvider);
  }

  /**
   * A value without a cache entry is created under its runtime class with a new id; a registered
   * value is written only if its cached version is still the stored one.
   */
  @Override
  public <T> BusinessDataInfo<T> save(T value)
  {
    API.checkParameterNotNull(value, "value");
    BusinessDataInfo<T> info = BusinessDataInfoRepositoryImpl.getInfoFromCache(value);
    if (info == null)
    {
      return create((Class<T>) value.getClass(), value);
    }
    BusinessDataInfo<T> updatedInfo = persistence.writeIfUpToDate(info, toContent(serialize(info.getType(), value)));
    if (updatedInfo == null)
    {
      throw new ConcurrentModificationException("BusinessData with id '" + info.getId() + "' has meanwhile been changed, expected its version to be '" + info.getVersion()
              + "'. Perform concurrent updates with the updater or reload BusinessData before making changes.");
    }
    // Re-registering with the returned info, which carries the new version, is what lets a later
    // save of the same object pass the version check.
    BusinessDataInfoCache.registerObject(value, updatedInfo);
    return updatedInfo;
  }

  /**
   * Creates the business data and its context entry within one transaction.
   */
  private <T> BusinessDataInfo<T> create(Class<T> type, T value)
  {
    // The id is fixed before the transaction so the context entry and the stored content use the
    // same one.
    String id = BusinessDataIdHandler.getOrSetGeneratedId(value);
    BusinessDataInfo<T> info = persistence.executeInTransaction(() ->
    {
      contextProvider.forType(type).create(id, type);
      return persistence.create(type, id, toContent(serialize(type, value)));
    });
    // The cache entry is added only after the transaction has returned its info.
    BusinessDataInfoCache.registerObject(value, info);
    return info;
  }

  private BusinessDataPersistence.NewContent toContent(String json)
  {
    // Every write records the security system id, the session user name and the application id
    // alongside the JSON.
    return new BusinessDataPersistence.NewContent(getSecuritySystemId(), json, getSessionUserName(), getApplicationId());
  }

  /**
   * Unlike save, no version mismatch is reported; a null result from persistence is treated as the
   * entry having been deleted meanwhile.
   */
  @Override
  public <T> BusinessDataInfo<T> overwrite(T value)
  {
    API.checkParameterNotNull(value, "value");
    BusinessDataInfo<T> info = getInfoFromCacheOrContext(value);
    if (info == null)
    {
      return create((Class<T>) value.getClass(), value);
    }
    BusinessDataInfo<T> newInfo = persistence.overwrite(info, toContent(serialize(info.getType(), value)));
    if (newInfo == null)
    {
      throw new ConcurrentModificationException("BusinessData with id '" + info.getId() + "' was meanwhile deleted.");
    }
    BusinessDataInfoCache.registerObject(value, newInfo);
    return newInfo;
  }

  /**
   * Reads the field from the given value and applies it to a freshly loaded copy through the
   * retrying update, so only that field replaces the stored state; for example overwrite(person,
   * "address.city") copies just person.address.city.
   */
  @Override
  public <T> T overwrite(T value, String field)
  {
    API.checkParameterNotNull(value, "value");
    API.checkParameterNotEmpty(field, "field");
    BusinessDataInfo<T> info = getInfoFromCacheOrContext(value);
    if (info == null)
    {
      throw createNoLongerAvailable();
    }
    Object fieldValue = IvyScriptFieldModifier.getFieldValue(value, field);
    return update(info.getId(), info.getType(), object -> IvyScriptFieldModifier.setFieldValue(object, field, fieldValue));
  }

  @Override
  public <T> T update(T value, BusinessDataUpdater<T> updater)
  {
    BusinessDataInfo<T> info = getInfoFromCacheOrContext(value);
    if (info == null)
    {
      throw createNoLongerAvailable();
    }
    return update(info.getId(), info.getType(), updater);
  }

  /**
   * Loads the current stored state, applies the updater and saves; on a version conflict the loop
   * reloads and applies the updater again, so the updater may run more than once. The loop ends on
   * success, or with NoSuchElementException when the entry no longer exists.
   */
  private <T> T update(String id, Class<T> type, BusinessDataUpdater<T> updater)
  {
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(type, "type");
    API.checkParameterNotNull(updater, "updater");
    while (true)
    {
      BusinessDataInfo<T> info = findBusinessDataInfo(id, type);
      if (info == null)
      {
        throw createNoSuchElementException(id);
      }

      T value = deserialize(info, info.getRawValue());
      updater.update(value);
      try
      {
        // The value was registered by deserialize, so save takes the versioned write path and
        // throws ConcurrentModificationException when another writer got there first.
        save(value);
        return value;
      }
      catch (ConcurrentModificationException ex)
      {
        // load again
      }
    }
  }

  @Override
  public <T> void delete(T value)
  {
    API.checkParameterNotNull(value, "value");
    // A value with no cache entry is ignored without error.
    BusinessDataInfo<T> info = BusinessDataInfoRepositoryImpl.getInfoFromCache(value);
    if (info == null)
    {
      return;
    }
    // The stored content and the type's context entry are removed in one transaction; the cache
    // entry is dropped only afterwards.
    persistence.executeInTransaction(() ->
    {
      persistence.delete(info);
      contextProvider.forType(info.getType()).delete(info.getId());
      return null;
    });
    BusinessDataInfoCache.unregisterObject(value);
  }

  @Override
  public void deleteById(String id)
  {
    API.checkParameterNotNull(id, "id");
    persistence.executeInTransaction(() ->
    {
      persistence.delete(id);
      // The type is not known here, so every context is asked to drop the id.
      contextProvider.all().forEach(context -> context.delete(id));
      return null;
    });
  }

  /**
   * False for an unregistered value or a deleted entry; true only when the stored version equals
   * the cached one.
   */
  @Override
  public <T> boolean isUpToDate(T value)
  {
    BusinessDataInfo<T> info = BusinessDataInfoRepositoryImpl.getInfoFromCache(value);
    if (info == null)
    {
      return false;
    }

    BusinessDataInfo<T> persistentInfo = persistence.find(info.getId(), info.getType());
    if (persistentInfo == null)
    {
      return false;
    }
    if (persistentInfo.getVersion() == info.getVersion())
    {
      return true;
    }
    return false;
  }

  /**
   * Returns a newly deserialized instance; the passed object is left as it is.
   */
  @Override
  public <T> T reload(T value)
  {
    BusinessDataInfo<T> info = getInfoFromCacheOrContext(value);
    if (info == null)
    {
      throw createNoLongerAvailable();
    }
    return find(info.getId(), info.getType());
  }

  public <C> C getContext(BusinessDataInfo<?> info)
  {
    return contextProvider.forType(info.getType()).getContext(info.getId());
  }

  /**
   * uses the current type loader to determine the class loader
   */
  private <T> String serialize(Class<T> type, T object)
  {
    if (object == null)
    {
      // Null values are rejected before any serialization.
      throw new IllegalStateException("Its not allowed to store a null value.");
    }
    // The type loader supplies the class loader, so Jackson resolves classes through it.
    return JacksonSerializer.forType(type).withContextClassLoader(typeLoader.getContextClassLoader(type)).serialize(object);
  }

  private <T> T deserialize(BusinessDataInfo<T> info, String raw)
  {
    if (raw == null)
    {
      // A null raw value returns null and nothing is registered in the cache.
      return null;
    }
    // The stored type name is loaded and checked against the requested type, and the result is
    // used as the deserialization target.
    Class<T> targetType = typeLoader.loadAndValidateType(info.getTypeName(), info.getType());
    T deserialized = JacksonSerializer.forType(targetType).withContextClassLoader(typeLoader.getContextClassLoader(info.getType())).deserialize(raw);
    // Writes the stored id into the object when its own id is empty, keeping the object and its
    // info in agreement.
    BusinessDataIdHandler.setIdIfEmpty(deserialized, info.getId());
    BusinessDataInfoCache.registerObject(deserialized, info);
    return deserialized;
  }

  private String getSessionUserName()
  {
    return Sudo.get(() -> sessionProvider.get().getSessionUserName());
  }

  private Long getApplicationId()
  {
    return applicationProvider.get().getId();
  }

  private Long getSecuritySystemId()
  {
    return securityContext.getId();
  }

  /**
   * Package-private factories for the exception messages used by this package.
   */
  static ConcurrentModificationException createConcurrentModificationExceptionForDeleted(String id)
  {
    return new ConcurrentModificationException("Business Data with id '" + id + "' was meanwhile deleted.");
  }

  static NoSuchElementException createNoSuchElementException(String id)
  {
    return new NoSuchElementException("Business Data with id '" + id + "' does not exist.");
  }

  /**
   * Thrown when a value has neither a cache entry nor an id bound in its context, for example when
   * a stale object is passed in.
   */
  static IllegalArgumentException createNoLongerAvailable()
  {
    return new IllegalArgumentException("Business Data does not exist or is no longer available. Note, that it is required to load the Business Data again after a Task Switch by its ID.");
  }
}
