/*
 * Caches every object, association and long data value up to the size limits, and picks entries to
 * evict when the cache asks periodically. init stores the persistent object name as id and applies
 * the arguments. Each invalidation call then re-reads count limit, time to live and time to idle
 * from configuration keys built from that id, overwriting the fields. After that an
 * InvalidateSelector snapshots the entries and chooses what to evict: first entries expired by
 * creation time, then least recently used entries until the count excess is covered, and further
 * ones while they are idle too long.
 */
package ch.veltavan.ivy.persistence.cache.advisor;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.ivy.persistence.cache.ICacheUsage;
import ch.veltavan.ivy.persistence.cache.association.AssociationCache;
import ch.veltavan.ivy.persistence.cache.association.AssociationKey;
import ch.veltavan.ivy.persistence.cache.entity.ObjectCache;
import ch.veltavan.ivy.persistence.cache.lob.LongDataCache;
import ch.veltavan.ivy.persistence.cache.lob.LongDataKey;
import ch.veltavan.util.Pair;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

/**
 * This cache strategy caches all objects and associations but tries also to 'clear' the cache from unused objects.
 * It has the following parameters:
 * 
 * <ul>
 *   <li>countLimit - maximum number of objects/associations that should be in the cache</li>
 *   <li>timeToLive - seconds since the first read after which the object/association will be evacuated</li>
 *   <li>timeToIdle - seconds since the last read after which the object/association will be evacuated</li>
 *   <li>maxBytesToCache - long binary data bigger than this value will not be cached</li>
 *   <li>maxCharactersToCache - long character data bigger than this value will not be cached</li>
 * </ul>
 *
 * @param <T> the java type of the class that this advisor works upon
 */
@MBean(value = "strategy=CacheAllRemoveUnused", description = "This cache strategy caches all objects that are read from the system database or CMS but removes unused objects over time.")
public class CacheAllRemoveUnusedAdvisor<T extends IPersistentObject> implements ICacheAdvisor<T>
{
  /**
   * Ascending by the captured last-usage time, so the entry read longest ago sorts first and is
   * considered for eviction first.
   */
  private static final Comparator<LastUsage<?>> LEAST_USED_CACHE_LAST = Comparator.comparing(LastUsage::lastUsage);
  /**
   * Ascending by creation time, so the entries expired by time to live form a prefix of the sorted
   * list.
   */
  private static final Comparator<ICacheUsage> FIRST_CREATED_FIRST = Comparator.comparing(ICacheUsage::getFirstUsage);

  @MAttribute(isWritable = true, description = "Long character data that are bigger than this limit (characters) will never be cached.")
  private int maxCharactersToCache = 32_768;

  @MAttribute(isWritable = true, description = "Long binary data that are bigger than this limit (bytes) will never be cached.")
  private int maxBytesToCache = 32_768;

  /**
   * Only checked during invalidation, so the cache can hold more entries in between.
   */
  @MAttribute(isWritable = true, description = "Maximum number of objects that should be cached. This is not a strict limit actual value can be higher until the next cache invalidation.")
  private int countLimit = 1000;

  /**
   * The default 0 turns off eviction by age.
   */
  @MAttribute(isWritable = true, description = "Defines how long in seconds since the first read an object is kept in the cache. 0 means forever.")
  private int timeToLive;

  @MAttribute(isWritable = true, description = "Defines how long in seconds since the last read an object is kept in the cache. 0 means forever.")
  private int timeToIdle = 600;

  private String id;

  /**
   * Reads getLastUsage once per entry, so the sort compares fixed values even if the entry is
   * touched while sorting.
   */
  record LastUsage<C extends ICacheUsage>(long lastUsage, C object)
  {}

  @Override
  public Collection<ObjectCache<T>> invalidateCache(Collection<ObjectCache<T>> cachedObjects)
  {
    return invalidateUsages(cachedObjects);
  }

  /**
   * A configured value replaces the field and stays; a missing key keeps the current value, so
   * values from init or JMX hold unless configuration overrides them.
   */
  private void updateLimits()
  {
    countLimit = IConfiguration.instance().get(getCountLimitSystemPropertyName(), int.class).orElse(countLimit);
    timeToLive = IConfiguration.instance().get(getTimeToLiveSystemPropertyName(), int.class).orElse(timeToLive);
    timeToIdle = IConfiguration.instance().get(getTimeToIdleSystemPropertyName(), int.class).orElse(timeToIdle);
  }

  /**
   * For id "Task" the key is SystemDb.Cache.Task.CountLimit.
   */
  private String getCountLimitSystemPropertyName()
  {
    return "SystemDb.Cache."+id+".CountLimit";
  }

  private String getTimeToLiveSystemPropertyName()
  {
    return "SystemDb.Cache."+id+".TimeToLive";
  }

  private String getTimeToIdleSystemPropertyName()
  {
    return "SystemDb.Cache."+id+".TimeToIdle";
  }

  @Override
  public boolean shouldAskForCacheInvalidationPeriodically()
  {
    return true;
  }

  /**
   * Updating the last usage here is what keeps a read entry out of idle eviction.
   */
  @Override
  public void cachedObjectTouched(ObjectCache<T> objectCache)
  {
    objectCache.touch();
  }

  @Override
  public void cachedLongDataTouched(LongDataCache longValueCache)
  {
    longValueCache.touch();
  }

  @Override
  public <L extends LongDataCache> Collection<L> invalidateLongDataCache(Collection<L> cachedLongDataValues)
  {
    return invalidateUsages(cachedLongDataValues);
  }

  @Override
  public boolean shouldCacheAssociation(Collection<T> objects, AssociationKey associationKey)
  {
    return true;
  }

  @Override
  public Collection<AssociationCache.EmptyAssociationCache> invalidateEmptyAssociationCache(Collection<AssociationCache.EmptyAssociationCache> usages)
  {
    return invalidateUsages(usages);
  }

  /**
   * Shared by the entity, long data and empty association caches; each call builds a new selector,
   * so no selection state carries over between calls.
   */
  private <U extends ICacheUsage> Collection<U> invalidateUsages(Collection<U> usages)
  {
    updateLimits();
    return new InvalidateSelector<>(usages).select();
  }

  private final class InvalidateSelector<C extends ICacheUsage>
  {

    private final ArrayList<C> sorted;
    /**
     * Number of entries above countLimit still to evict, negative when under the limit; 1200
     * entries with a limit of 1000 gives 200.
     */
    private int toBeRemoved;
    private final long timeToLiveLimit;
    private final long timeToIdleLimit;

    private InvalidateSelector(Collection<C> cachedObjects)
    {
      sorted = new ArrayList<>(cachedObjects);
      toBeRemoved = sorted.size() - countLimit;
      timeToLiveLimit = toLimit(timeToLive);
      timeToIdleLimit = toLimit(timeToIdle);
    }

    /**
     * Turns seconds into an absolute cut-off in milliseconds; 600 seconds gives now minus 600000,
     * and the long multiply avoids int overflow. A value of 0 or less gives 0, which no
     * millisecond timestamp falls below, so that check never fires.
     */
    private long toLimit(int time)
    {
      if (time <= 0)
      {
        return 0;
      }
      long now = System.currentTimeMillis();
      return now - (time * 1000L);
    }

    private Collection<C> select()
    {
      Collection<C> invalidates = new ArrayList<>();
      if (timeToLive > 0)
      {
        Collections.sort(sorted, FIRST_CREATED_FIRST);
        sorted.stream()
                .takeWhile(this::timeToLive)
                .forEach(invalidates::add);
        // Expired entries count toward the excess: 50 expired out of an excess of 200 leaves 150.
        toBeRemoved = toBeRemoved - invalidates.size();
        // When expired entries already cover the excess and idle eviction is off, the idle pass is
        // skipped.
        if (toBeRemoved <= 0 && timeToIdle <= 0)
        {
          return invalidates;
        }
      }

      ArrayList<LastUsage<C>> lastUsedSorted = new ArrayList<>(sorted.size());
      // The expired entries selected above are the sorted prefix and are skipped here.
      sorted.stream()
              .skip(invalidates.size())
              .map(object -> new LastUsage<>(object.getLastUsage(), object))
              .forEach(lastUsedSorted::add);
      Collections.sort(lastUsedSorted, LEAST_USED_CACHE_LAST);
      // takeWhile stops at the first entry that is neither idle nor needed to meet the count, so
      // every entry used more recently than it is kept. With an excess of 200 and no idle limit,
      // the first 200 are evicted and the 201st drives the counter to -1 and ends the stream.
      lastUsedSorted.stream()
              .takeWhile(this::select)
              .forEach(lastUsage -> invalidates.add(lastUsage.object));
      return invalidates;
    }

    /**
     * Decrements on every test, including the one that ends the stream, so it relies on a
     * sequential stream evaluated once.
     */
    private boolean select(LastUsage<C> cache)
    {
      toBeRemoved--;
      return timeToIdle(cache) || toBeRemoved >= 0;
    }

    /**
     * Only entries strictly older than the cut-off expire; an entry created exactly at it stays.
     */
    private boolean timeToLive(C cache)
    {
      if (cache.getFirstUsage() < timeToLiveLimit)
      {
        return true;
      }
      return false;
    }

    private boolean timeToIdle(LastUsage<C> cache)
    {
      if (cache.lastUsage() < timeToIdleLimit)
      {
        return true;
      }
      return false;
    }
  }

  @Override
  public void cachedEmptyAssociationTouched(AssociationCache.EmptyAssociationCache emptyAssociation)
  {
    emptyAssociation.touch();
  }

  @Override
  public int shouldCacheLongBinaryData(LongDataKey key)
  {
    return maxBytesToCache;
  }

  @Override
  public int shouldCacheLongCharacterData(LongDataKey key)
  {
    return maxCharactersToCache;
  }

  @Override
  public boolean shouldCacheObject(T object)
  {
    return true;
  }

  @Override
  public boolean shouldInformAboutObjectTouching()
  {
    return true;
  }

  /**
   * Arguments are applied in order as they are read, so a bad later argument throws after earlier
   * ones are already set; a non-numeric value throws NumberFormatException from parseInt.
   */
  @Override
  public void init(String persistentObjectName, List<Pair<String, String>> arguments)
  {
    id = persistentObjectName;
    for (Pair<String, String> argument : arguments)
    {
      // Each argument is checked against all five names, and only a name matching none of them is
      // rejected below.
      boolean analyzed = readArgument(argument, "maxCharactersToCache", value -> maxCharactersToCache = value, value -> value > 0, "Argument maxCharactersToCache must be > 0");
      analyzed |= readArgument(argument, "maxBytesToCache", value -> maxBytesToCache = value, value -> value > 0, "Argument mayBytesToCache must be > 0");
      analyzed |= readArgument(argument, "countLimit", value -> countLimit = value, value -> value > 0 ,"Argument countLimit must be > 0");
      analyzed |= readArgument(argument, "timeToIdle", value -> timeToIdle = value, value -> value >= 0 ,"Argument timeToIdle must be >= 0");
      analyzed |= readArgument(argument, "timeToLive", value -> timeToLive = value, value -> value >= 0 ,"Argument timeToLive must be >= 0");
      if (!analyzed)
      {
        throw new IllegalArgumentException(CacheAllRemoveUnusedAdvisor.class.getSimpleName() + " does not support argument '" + argument.getLeft() + "'");
      }
    }
  }

  /**
   * Matches the name case-insensitively and returns false for other names so the caller can try
   * the next one; it throws with failureMessage when the value breaks the condition.
   */
  private boolean readArgument(Pair<String, String> argument, String argumentName, IntConsumer setter, IntPredicate condition, String failureMessage)
  {
    if (argumentName.equalsIgnoreCase(argument.getLeft()))
    {
      int value = Integer.parseInt(argument.getRight());
      if (condition.test(value))
      {
        setter.accept(value);
      }
      else
      {
        throw new IllegalArgumentException(failureMessage);
      }
      return true;
    }
    return false;
  }
}
