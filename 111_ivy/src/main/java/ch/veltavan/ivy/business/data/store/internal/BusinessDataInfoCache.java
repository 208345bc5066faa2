/*
 * Static cache linking business data objects to their BusinessDataInfo, kept as one concurrent map
 * per runtime class. Guava's weakKeys maps hold keys weakly and compare them by identity, so an
 * entry disappears once its object is otherwise unreachable, and equal but distinct objects never
 * share info.
 */
package ch.veltavan.ivy.business.data.store.internal;

import ch.veltavan.ivy.business.data.store.BusinessDataInfo;

import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;

public class BusinessDataInfoCache
{
  private static ClassValue<ConcurrentMap<Object, BusinessDataInfo<?>>> infosPerClass = init();

  private static ClassValue<ConcurrentMap<Object, BusinessDataInfo<?>>> init()
  {
    return new ClassValue<>()
    {
      @Override
      protected ConcurrentMap<Object, BusinessDataInfo<?>> computeValue(Class<?> type)
      {
        return new MapMaker().weakKeys().makeMap();
      }
    };
  }

  @SuppressWarnings("unchecked")
  public static <T> BusinessDataInfo<T> getInfo(T object)
  {
    // Returns null for an object that was never registered; a null object throws
    // NullPointerException at getClass().
    return (BusinessDataInfo<T>) infosPerClass.get(object.getClass()).get(object);
  }

  public static <T> void registerObject(T object, BusinessDataInfo<T> meta)
  {
    infosPerClass.get(object.getClass()).put(object, meta);
  }

  public static <T> void unregisterObject(T object)
  {
    infosPerClass.get(object.getClass()).remove(object);
  }

  /**
   * Reset cache
   */
  public static void clearCache()
  {
    // Replacing the ClassValue drops every per-class map at once.
    infosPerClass = init();
  }

}
