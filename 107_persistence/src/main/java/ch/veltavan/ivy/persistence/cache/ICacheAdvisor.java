package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.association.AssociationCache;
import ch.veltavan.ivy.persistence.cache.association.AssociationKey;
import ch.veltavan.ivy.persistence.cache.entity.ObjectCache;
import ch.veltavan.ivy.persistence.cache.lob.LongDataCache;
import ch.veltavan.ivy.persistence.cache.lob.LongDataKey;
import ch.veltavan.util.Pair;

import java.util.Collection;
import java.util.List;

/**
 * An ICacheAdvisor is responsible for selecting and invalidating cache entries.
 * 
 * <p>
 * It is important to note that the cache advisor itself is normally a thread 
 * safe singleton. Therefore the methods of ICacheAdvisor must be also thread safe.
 * </p>
 */
public interface ICacheAdvisor<T extends IPersistentObject>
{

  /**
   * Should the given object be added to the cache?
   * 
   * @param object     the object that could be added to the cache
   * @return true if the object should be added to the cache
   */
  default boolean shouldCacheObject(T object)
  {
    // By default nothing is cached, so an implementation must opt in for each kind of data.
    return false;
  }

  /**
   * Should the cache periodically ask this advisor which entries to invalidate?
   * 
   * @return 
   *     true if the invalidation methods should be called periodically
   */
  default boolean shouldAskForCacheInvalidationPeriodically()
  {
    // With the default false, the invalidate methods are not requested periodically.
    return false;
  }

  /**
   * The cache strategy wants to be informed when a cached object is touched (actually read).
   * 
   * @return 
   *     true if the cache strategy wants to be informed
   */
  default boolean shouldInformAboutObjectTouching()
  {
    // With false, implementations need not expect cachedObjectTouched calls to update usage times.
    return false;
  }

  /**
   * This method is called by the cache stategy when a cached object is actually read.
   * Implementors of this method should update the last usage time of the objectCache here.
   * 
   * @param objectCache 
   *     the cached object that was read
   */
  default void cachedObjectTouched(ObjectCache<T> objectCache)
  {
    /* touch */
  }

  /**
   * Decides which objects of the cache should be removed from system database cache.
   * The actual strategy is implemented here.
   * The invalidated cached objects must not have any external references otherwise
   * it could leak.
   * 
   * @param cachedObjects  all objects that are in the cache for the system database.
   * @return  a collection of objects that should be removed from the cache. 
   */
  default Collection<ObjectCache<T>> invalidateCache(Collection<ObjectCache<T>> cachedObjects)
  {
    // An empty list means nothing is removed. List.of is immutable, so callers must not add to the
    // returned collection.
    return List.of();
  }

  default Collection<ObjectCache<T>> invalidateCache(Collection<ObjectCache<T>> cachedObjects, Object hint)
  {
    return invalidateCache(cachedObjects);
  }

  /**
   * This method will be called if the cache is asked for an association.
   * The implementor must here decide if the association should be cached and return true if this
   * is the case.
   *
   * @param objects 
   *      all persistent objects of the association
   * @param associationKey 
   *      the association key
   * @return 
   *      true if the objects should be cached.
   */
  default boolean shouldCacheAssociation(Collection<T> objects, AssociationKey associationKey)
  {
    // Applies to the whole collection of the association, including an empty one.
    return false;
  }

  /**
   * Decides which empty associations of the cache should be removed from system database cache.
   * The actual strategy is implemented here.
   * The invalidated associations must not have any external references otherwise
   * it could leak.
   * 
   * @param emptyAssociations  all empty associations that are in the cache for the system database.
   * @return  a collection of associations that should be removed from the cache. 
   */
  default Collection<AssociationCache.EmptyAssociationCache> invalidateEmptyAssociationCache(Collection<AssociationCache.EmptyAssociationCache> emptyAssociations)
  {
    // Entries returned must come from the given collection; anything else has nothing to remove.
    return List.of();
  }

  /**
   * This method is called by the cache stategy when a cached empty associations is actually read.
   * Implementors of this method should update the last usage time of the cached empty association here.
   * 
   * @param emptyAssociation the cached empty association that was read
   */
  default void cachedEmptyAssociationTouched(AssociationCache.EmptyAssociationCache emptyAssociation)
  {
    /* touch */
  }
  
  /**
   * Should binary long data value be added to the cache?
   * 
   * @param key     the key of the data that could be added to the cache
   * @return the max length sized to cache
   */
  default int shouldCacheLongBinaryData(LongDataKey key)
  {
    // Despite the name, this returns a size limit rather than a yes/no. The default 0 is the
    // smallest possible limit.
    return 0;
  }

  /**
   * Should character long data value be added to the cache?
   * 
   * @param key     the key of the data that could be added to the cache
   * @return the max length sized to cache
   */
  default int shouldCacheLongCharacterData(LongDataKey key)
  {
    // Same contract as the binary variant, but the limit is counted in characters.
    return 0;
  }

  /**
   * This method is called by the cache stategy when a cached long data is actually accessed.
   * Implementors of this method should update the last usage time of the cached long data here.
   * 
   * @param longDataCache the cached long data that was accessed
   */
  default void cachedLongDataTouched(LongDataCache longDataCache)
  {
    /* touch */
  }

  /**
   * Decides which long data of the cache should be removed from system database cache.
   * The actual strategy is implemented here.
   * The invalidated cached objects must not have any external references otherwise
   * it could leak.
   * 
   * @param cachedLongDataValues  all objects that are in the cache for the system database.
   * @return  a collection of objects that should be removed from the cache. 
   */
  default <L extends LongDataCache> Collection<L> invalidateLongDataCache(Collection<L> cachedLongDataValues)
  {
    // The type parameter lets callers get back their own LongDataCache subtype without casting.
    return List.of();
  }
  
  default <L extends LongDataCache> Collection<L> invalidateLongDataCache(Collection<L> cachedLongDataValues, Object hint)
  {
    return invalidateLongDataCache(cachedLongDataValues);
  }
  
  /**
   * This method will be called directly after construction of a cache advisor with information
   * for which persistent object the cache advisor is built for and which parameters are provided in this
   * configuration.
   * 
   * @param persistentObjectName for the advised persistent object
   * @param arguments for the advisor configuration
   */
  default void init(String persistentObjectName, List<Pair<String, String>> arguments)
  {
    /* NOOP */
  }
}
