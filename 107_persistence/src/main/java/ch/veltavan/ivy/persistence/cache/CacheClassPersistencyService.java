/*
 * Wraps a class persistence implementation with in-memory caches for objects, associations, long
 * binary fields and long character fields, reading through to the implementation on a miss and
 * storing what it returns. The constructor registers cache invalidators and delete and relation
 * trigger executors as internal listeners, then passes those that can handle distributed events to
 * a per-class cache distributor; the distributor's own listener, if present, is added afterwards.
 * start schedules a periodic invalidation job when the advisor asks for one and starts the
 * distributor, and stop reverses this and clears every cache. Object handles come mostly from the
 * object cache and can reload themselves through recacheObject.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.api.API;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyQuery;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;
import ch.veltavan.ivy.persistence.base.ClassPersistencyService;
import ch.veltavan.ivy.persistence.base.IClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.base.PersistentObjectHandle;
import ch.veltavan.ivy.persistence.base.QueryResult;
import ch.veltavan.ivy.persistence.cache.association.ParentAssociationKey;
import ch.veltavan.ivy.persistence.cache.association.RelationAssociationKey;
import ch.veltavan.ivy.persistence.cache.association.UniqueFilterParentAssociationKey;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.cache.distribution.IDistributedEventListener;
import ch.veltavan.ivy.persistence.cache.distribution.IPersistentClassCacheDistributor;
import ch.veltavan.ivy.persistence.cache.entity.CacheObjectCommand;
import ch.veltavan.ivy.persistence.cache.entity.ObjectCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.entity.ObjectCacheResult;
import ch.veltavan.ivy.persistence.cache.entity.ObjectsAndAssociationsCache;
import ch.veltavan.ivy.persistence.cache.lob.LongBinariesCache;
import ch.veltavan.ivy.persistence.cache.lob.LongBinariesCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.lob.LongBinaryCache;
import ch.veltavan.ivy.persistence.cache.lob.LongCharacterCache;
import ch.veltavan.ivy.persistence.cache.lob.LongCharactersCache;
import ch.veltavan.ivy.persistence.cache.lob.LongCharactersCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.lob.LongDataKey;
import ch.veltavan.ivy.persistence.cache.trigger.IOnAddOrRemoveRelatedCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.trigger.IOnDeleteCacheInvalidator;
import ch.veltavan.ivy.persistence.db.Group;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.internal.event.PersistentEventBroadcaster;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MCompositionReference;
import com.axonivy.jmx.MOperation;

import java.io.InputStream;
import java.io.Reader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Exposed as a JMX bean whose name carries the persistent class name; makeNameUnique lets several
 * instances for the same class be registered.
 */
@MBean(value = "ivy Engine:type=CacheClassPersistencyService,name=#{persistentClass.name}",
       description = "Cache that caches system database or CMS objects.",
       makeNameUnique = true)
public class CacheClassPersistencyService<T extends IPersistentObject> extends ClassPersistencyService<T>
{
  private static final Logger LOGGER = Logger.getLogger(CacheClassPersistencyService.class);
  /**
   * Pause between the end of one periodic invalidation run and the start of the next.
   */
  private static final Duration CACHE_INVALIDATION_PERIOD = Duration.ofMinutes(1);

  /**
   * Object and association cache; it is given this service so the handles it creates can reload
   * through recacheObject.
   */
  @MCompositionReference(concatName = true)
  private final ObjectsAndAssociationsCache<T> cachedObjectsAndAssociations;

  @MCompositionReference(concatName = true)
  private final LongBinariesCache cachedLongBinaries;

  @MCompositionReference(concatName = true)
  private final LongCharactersCache cachedLongCharacters;

  @MCompositionReference(concatName = true)
  private final ICacheAdvisor<T> advisor;

  /**
   * Obtained in the constructor for this persistent class, then started in start and stopped in
   * stop.
   */
  private final IPersistentClassCacheDistributor<T> classCacheDistributor;

  /**
   * Per-class logger handed to the three caches, separate from the static LOGGER used for the
   * debug traces below.
   */
  private final Logger logger;

  /**
   * Both executors can run triggers only after setPersistencyService has given them a persistency
   * service.
   */
  private final DeleteTriggerExecutor<T> deleteTriggerExecutor;
  private final AddOrRemoveRelatedTriggerExecutor<T> relationTriggerExecutor;

  /**
   * Created in the constructor but scheduled only in start, and only when the advisor asks for
   * periodic invalidation.
   */
  private final IJob job;

  public CacheClassPersistencyService(ICacheDistributor cacheDistributor,
          IClassPersistencyServiceImplementation<T> implementation, ICacheAdvisor<T> advisor)
  {
    super(implementation);

    // The super call has to be the first statement, so implementation is checked only after it has
    // been passed up.
    API.checkParameterNotNull(cacheDistributor, "cacheDistributor");
    API.checkParameterNotNull(implementation, "implementation");
    API.checkParameterNotNull(advisor, "advisor");

    this.advisor = advisor;
    // Example: with this class's package and a persistent class whose simple name is Task, the
    // logger is "ch.veltavan.ivy.persistence.cache.Task"; getClass() uses the runtime class, so a
    // subclass in another package changes the prefix.
    this.logger = Logger.getLogger(getClass().getPackage().getName() + "." + implementation.getPersistentClass().getSimpleName());

    cachedLongBinaries = new LongBinariesCache(advisor, logger, getPersistentClass().getSimpleName());
    cachedLongCharacters = new LongCharactersCache(advisor, logger, getPersistentClass().getSimpleName());
    cachedObjectsAndAssociations = new ObjectsAndAssociationsCache<T>(this, advisor, logger, getPersistentClass()
            .getSimpleName());

    deleteTriggerExecutor = new DeleteTriggerExecutor<>(implementation.getPersistentClass());
    relationTriggerExecutor = new AddOrRemoveRelatedTriggerExecutor<>(implementation.getPersistentClass());

    // The three invalidators are grouped under the CACHE_INVALIDATION order and the two trigger
    // executors under TRIGGER.
    internalListeners.add(PersistentEventBroadcaster.Order.CACHE_INVALIDATION, new ObjectCacheInvalidator<>(
            this.cachedObjectsAndAssociations));
    internalListeners.add(PersistentEventBroadcaster.Order.CACHE_INVALIDATION, new LongBinariesCacheInvalidator<>(
            this.cachedLongBinaries));
    internalListeners.add(PersistentEventBroadcaster.Order.CACHE_INVALIDATION, new LongCharactersCacheInvalidator<>(
            this.cachedLongCharacters));
    internalListeners.add(PersistentEventBroadcaster.Order.TRIGGER, deleteTriggerExecutor);
    internalListeners.add(PersistentEventBroadcaster.Order.TRIGGER, relationTriggerExecutor);

    // The listener set must be complete at this point, because toDistributedCacheListeners builds
    // its list from it here; the distributor's own listener is added only afterwards, so it is not
    // in the list passed to its distributor.
    classCacheDistributor = cacheDistributor.getCacheDistributor(implementation.getPersistentClass(),
            toDistributedCacheListeners(internalListeners));
    classCacheDistributor.getPersistentEventListener()
            .ifPresent(l -> internalListeners.add(PersistentEventBroadcaster.Order.DISTRIBUTED_CACHE_NOTIFICATION, l));

    // The job calls invalidatePeriodically, which checks the advisor again on every run.
    job = IJob.create("Invalidate " + getPersistentClass().getSimpleName() + " cache")
        .description("Invalidate the " + getPersistentClass().getSimpleName() + " cache periodically")
        .run(this::invalidatePeriodically)
        .toJob();
  }

  public void invalidateAssociationCache(IOnAddOrRemoveRelatedCacheInvalidator cacheInvalidator,
          Association association, Object addedOrRemoveForeignKey)
  {
    LOGGER.debug(() -> "invalidateAssociationCache(" + cacheInvalidator + ", " + association + ", " +
            addedOrRemoveForeignKey + ")");

    cachedObjectsAndAssociations.invalidateAssociationCache(cacheInvalidator, association, addedOrRemoveForeignKey);
  }

  public void invalidateCache(IOnDeleteCacheInvalidator<T> cacheInvalidator,
          Object keyOfDeletedObject, Object parentKeyOfDeletedObject)
  {
    LOGGER.debug(() -> "invalidateCache(" + cacheInvalidator + ", " + keyOfDeletedObject + ", " +
           parentKeyOfDeletedObject + ")");

    cachedObjectsAndAssociations.invalidateCache(cacheInvalidator, keyOfDeletedObject, parentKeyOfDeletedObject);
  }

  @Override
  protected void setPersistencyService(ISystemDatabasePersistencyService persistencyService)
  {
    super.setPersistencyService(persistencyService);
    deleteTriggerExecutor.setPersistencyService(persistencyService);
    relationTriggerExecutor.setPersistencyService(persistencyService);
  }

  /**
   * Reloads an object for a handle. Without a lock it first asks the object cache, which may still
   * hold the object for the key and bind it to the handle. On a miss, or whenever lockForUpdate is
   * set, it reads from the implementation so the lock is taken in the store, and it stores the
   * fresh object with the same handle.
   */
  protected T recacheObject(IPersistentTransaction tx, Object key, boolean lockForUpdate,
          CachePersistentObjectHandle<T> handle)
  {
    T object = null;
    if (!lockForUpdate)
    {
      object = cachedObjectsAndAssociations.recacheObject(key, handle);
      if (object != null)
      {
        return object;
      }
    }
    object = implementation.read(tx, key, lockForUpdate);
    cachedObjectsAndAssociations.recacheObject(key, object, handle);
    return object;
  }

  @Override
  public IPersistentObjectHandle<T> read(IPersistentTransaction tx, Object parentKey, FieldValuePair[] uniqueFilter)
  {
    UniqueFilterParentAssociationKey key = new UniqueFilterParentAssociationKey(parentKey, uniqueFilter);

    // objects modified in this transaction are read directly, bypassing the cache
    if (key.conflictsWithModifiedObject(tx, this))
    {
      // The handle returned here is a plain PersistentObjectHandle and is not entered into the
      // cache.
      T object = implementation.read(tx, parentKey, uniqueFilter);
      if (object == null)
      {
        return null;
      }
      return new PersistentObjectHandle<>(object, this);
    }

    // A null list means the association is not cached; an empty list means it was cached as having
    // no match.
    List<IPersistentObjectHandle<T>> handles = cachedObjectsAndAssociations.readFromAssociationCache(key);

    if (handles == null)
    {
      T object = implementation.read(tx, parentKey, uniqueFilter);
      if (object != null)
      {
        handles = cachedObjectsAndAssociations.cacheObjectsAndAssociation(tx, List.of(object), key);
      }
      else
      {
        // Caching the empty list records that nothing matched, so later reads with the same key
        // get null from the cache without reading the implementation again.
        handles = cachedObjectsAndAssociations.cacheObjectsAndAssociation(tx, List.of(), key);
      }
    }
    if (handles.isEmpty())
    {
      return null;
    }

    // A unique filter is expected to match at most one object, so only the first handle is
    // returned.
    return handles.get(0);
  }

  @Override
  public IPersistentObjectHandle<T> read(IPersistentTransaction tx, Object key)
  {
    // A null key short-circuits to null before the transaction or the cache is consulted.
    if (key == null)
    {
      return null;
    }
    // The cast requires the transaction to be an AbstractPersistentTransaction.
    T object = ((AbstractPersistentTransaction) tx).getModifiedObject(this, key);
    if (object != null)
    {
      // The handle carries only the key and loads its object on demand through recacheObject.
      return new CachePersistentObjectHandle<>(key, this);
    }
    ObjectCacheResult<T> result = cachedObjectsAndAssociations.readFromCache(key);
    if (result == null)
    {
      // On a miss the object is read without a lock, and the result, possibly null, is passed to
      // the cache, which returns the handle.
      object = implementation.read(tx, key, false);
      return cachedObjectsAndAssociations.cacheObject(tx, key, object, null);
    }
    return result.getHandle();
  }

  @Override
  public IQueryResult<IPersistentObjectHandle<T>> query(IPersistentTransaction tx, PersistentQuery query,
          IClassPersistencyQuery.QueryOptions options)
  {
    // Queries always go to the implementation; the cache is only filled from the results, each row
    // becoming a cached handle.
    IQueryResult<T> result = implementation.query(tx, query, options);
    ArrayList<IPersistentObjectHandle<T>> handles = new ArrayList<>(result.getResultCount());
    for (T data : result.getResultList())
    {
      handles.add(toHandle(tx, options, data));
    }
    return new QueryResult<>(result.getStartIndex(), result.getAllCount(), handles);
  }

  private IPersistentObjectHandle<T> toHandle(IPersistentTransaction tx, IClassPersistencyQuery.QueryOptions options, T data)
  {
    // When the options request it, any cached entry for the key is dropped before the queried data
    // is cached.
    if (options.recacheResultObjects())
    {
      cachedObjectsAndAssociations.invalidateCachedObject(data.getKey());
    }
    return cachedObjectsAndAssociations.cacheObject(tx, data.getKey(), data, null);
  }

  @Override
  public IQueryResult<IGroup<IPersistentObjectHandle<T>>> group(IPersistentTransaction tx, PersistentQuery query,
          int startIndex, int count, boolean returnAllCount)
  {
    IQueryResult<IGroup<T>> result = implementation.group(tx, query, startIndex, count, returnAllCount);
    ArrayList<IGroup<IPersistentObjectHandle<T>>> handles = new ArrayList<>(result.getResultCount());
    for (IGroup<T> group : result.getResultList())
    {
      // Each group is represented by its first object, which is cached, paired with the group's
      // object count.
      T data = group.getFirstObjectInGroup();
      IPersistentObjectHandle<T> handle = cachedObjectsAndAssociations.cacheObject(tx, data.getKey(), data, null);
      handles.add(new Group(handle, group.getNumberOfObjectsInGroup()));
    }
    return new QueryResult<IGroup<IPersistentObjectHandle<T>>>(result.getStartIndex(), result.getAllCount(), handles);
  }

  public IPersistentObjectHandle<T> cacheObject(Object key, T object,
          CachePersistentObjectHandle<T> handle)
  {
    return cachedObjectsAndAssociations.cacheObject(key, object, handle);
  }

  /**
   * Runs the invalidate operations of all three caches; this is what the periodic job triggers.
   */
  public void invalidate()
  {
    cachedObjectsAndAssociations.invalidateObjectCaches();
    cachedLongBinaries.invalidateCaches();
    cachedLongCharacters.invalidateCaches();
  }

  @Override
  public List<IPersistentObjectHandle<T>> readAll(IPersistentTransaction tx, Object parentKey)
  {
    ParentAssociationKey key = new ParentAssociationKey(parentKey);
    List<IPersistentObjectHandle<T>> handles = cachedObjectsAndAssociations.readFromAssociationCache(key);
    if (handles == null)
    {
      List<T> objects = implementation.readAll(tx, parentKey);
      // When the implementation returns null, handles stays null and null is returned to the
      // caller.
      if (objects != null)
      {
        handles = cachedObjectsAndAssociations.cacheObjectsAndAssociation(tx, objects, key);
      }
    }
    return handles;
  }

  @Override
  public List<IPersistentObjectHandle<T>> readAll(IPersistentTransaction tx, Object parentKey,
          FieldValuePair[] filter)
  {
    FilterParentAssociationKey key = new FilterParentAssociationKey(parentKey, filter);
    List<IPersistentObjectHandle<T>> handles = cachedObjectsAndAssociations.readFromAssociationCache(key);
    if (handles == null)
    {
      List<T> objects = implementation.readAll(tx, parentKey, filter);
      if (objects != null)
      {
        handles = cachedObjectsAndAssociations.cacheObjectsAndAssociation(tx, objects, key);
      }
    }
    return handles;
  }

  @Override
  public IPersistentObjectHandle<T> create(IPersistentTransaction tx, T data)
  {
    // The command is handed to the transaction before super.create runs; the returned handle comes
    // from that command.
    CacheObjectCommand<T> cacheObjectCommand = new CacheObjectCommand<>(this, data);
    tx.executeCommand(cacheObjectCommand);
    super.create(tx, data);
    return cacheObjectCommand.getHandle();
  }

  @Override
  public List<IPersistentObjectHandle<T>> readRelated(IPersistentTransaction tx, Association association,
          Object foreignKey)
  {
    RelationAssociationKey key = new RelationAssociationKey(foreignKey, association);
    List<IPersistentObjectHandle<T>> handles = cachedObjectsAndAssociations.readFromAssociationCache(key);
    if (handles == null)
    {
      List<T> objects = implementation.readRelated(tx, association, foreignKey);
      if (objects != null)
      {
        handles = cachedObjectsAndAssociations.cacheObjectsAndAssociation(tx, objects, key);
      }
    }
    return handles;
  }

  @Override
  public List<Object> readRelatedKeys(IPersistentTransaction tx, Association association, Object foreignKey)
  {
    RelationAssociationKey key = new RelationAssociationKey(foreignKey, association);
    List<IPersistentObjectHandle<T>> handles = cachedObjectsAndAssociations.readFromAssociationCache(key);
    if (handles == null)
    {
      return implementation.readRelatedKeys(tx, association, foreignKey);
    }
    // On a hit the keys are taken from the cached handles in list order.
    ArrayList<Object> keys = new ArrayList<>();
    for (IPersistentObjectHandle<T> handle : handles)
    {
      keys.add(handle.getKey());
    }
    return keys;
  }

  @Override
  public void start()
  {
    super.start();

    if (advisor.shouldAskForCacheInvalidationPeriodically())
    {
      // The one-minute delay is counted from the end of one run to the start of the next, so runs
      // never overlap.
      job.schedule()
        .withDelay(CACHE_INVALIDATION_PERIOD)
        .between()
        .endToStart();
    }
    classCacheDistributor.start();
  }

  @Override
  public void stop()
  {
    // Teardown runs in reverse: the distributor stops first, the job is cancelled under the same
    // advisor check that scheduled it, and the caches are cleared before super.stop.
    classCacheDistributor.stop();
    if (advisor.shouldAskForCacheInvalidationPeriodically())
    {
      job.cancel();
    }
    clearCache();

    super.stop();
  }

  @Override
  @MOperation(description = "Removes everything from this cache.", impact = MOperation.Impact.ACTION)
  public void clearCache()
  {
    cachedObjectsAndAssociations.clearCache();
    cachedLongBinaries.clearCache();
    cachedLongCharacters.clearCache();
  }

  public void invalidatePeriodically()
  {
    // Checking the advisor on every run makes a scheduled job do nothing while the advisor answers
    // false.
    if (advisor.shouldAskForCacheInvalidationPeriodically())
    {
      invalidate();
    }
  }

  @Override
  public InputStream readLongBinaryField(IPersistentTransaction tx, Object key, String fieldName)
  {
    // Reading a long field counts as a use of the owning object in the object cache.
    objectTouched(key);
    // The cache key combines object key and field name; for example key 42 with field "content"
    // and key 42 with field "notes" are cached separately.
    LongDataKey longBinaryKey = new LongDataKey(key, fieldName);
    LongBinaryCache cache = cachedLongBinaries.readFromCache(longBinaryKey);
    if (cache != null)
    {
      return cache.getInputStream();
    }
    InputStream stream = implementation.readLongBinaryField(tx, key, fieldName);
    // On a miss the stream from the implementation goes to the cache, and the stream the cache
    // returns is what the caller reads.
    return cachedLongBinaries.cacheLongBinary(longBinaryKey, stream);
  }

  @Override
  public Reader readLongCharacterField(IPersistentTransaction tx, Object key, String fieldName)
  {
    objectTouched(key);
    LongDataKey longCharacterKey = new LongDataKey(key, fieldName);
    LongCharacterCache cache = cachedLongCharacters.readFromCache(longCharacterKey);
    if (cache != null)
    {
      return cache.getReader();
    }
    Reader reader = implementation.readLongCharacterField(tx, key, fieldName);
    return cachedLongCharacters.cacheLongCharacter(longCharacterKey, reader);
  }

  public void invalidateLongCharacterCachesOfObject(Object objectKey)
  {
    // Drops every long character entry of the object, whatever the field name.
    cachedLongCharacters.invalidateCachesOfObject(objectKey);
  }

  public void invalidateLongBinaryCachesOfObject(Object objectKey)
  {
    cachedLongBinaries.invalidateCachesOfObject(objectKey);
  }

  /**
   * Package-private so CachePersistentObjectHandle can report a use of its object.
   */
  void objectTouched(Object key)
  {
    cachedObjectsAndAssociations.objectTouched(key);
  }

  private static <T extends IPersistentObject> List<IDistributedEventListener> toDistributedCacheListeners(PersistentEventBroadcaster<T> listeners)
  {
    // Keeps only listeners that also implement IDistributedEventListener, such as
    // DeleteTriggerExecutor; the rest stay local.
    return listeners.stream()
            .filter(IDistributedEventListener.class::isInstance)
            .map(IDistributedEventListener.class::cast)
            .collect(Collectors.toList());
  }
}
