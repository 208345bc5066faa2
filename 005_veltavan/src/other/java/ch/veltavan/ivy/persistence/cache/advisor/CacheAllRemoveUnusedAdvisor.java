/*
 * Cache policy that caches everything and, when asked periodically, picks entries to evict.
 * Objects, long data and empty associations all go through the same selection. Before each
 * selection it reloads countLimit, timeToLive and timeToIdle from configuration keys built from
 * the id set in init. Selection first takes entries whose first use is older than timeToLive. It
 * then walks the rest from least recently used, taking those idle past timeToIdle and as many more
 * as are needed to get down to countLimit. The touched callbacks delegate to each entry's own
 * touch method.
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

@MBean(value="strategy=CacheAllRemoveUnused", description="This cache strategy caches all objects that are read from the system database or CMS but removes unused objects over time.")
public class CacheAllRemoveUnusedAdvisor<T extends IPersistentObject> implements ICacheAdvisor<T>
{
  /**
   * Oldest first usage first.
   */
  private static final Comparator<ICacheUsage> FIRST_CREATED_FIRST = Comparator.comparing(ICacheUsage::getFirstUsage);
  
  @MAttribute(isWritable=true, description="Long character data that are bigger than this limit (characters) will never be cached.")
  private int maxCharactersToCache = 1024*32;
  @MAttribute(isWritable=true, description="Long binary data that are bigger than this limit (bytes) will never be cached.")
  private int maxBytesToCache =  1024*32;
  @MAttribute(isWritable=true, description="Maximum number of objects that should be cached. This is not a strict limit actual value can be higher until the next cache invalidation.")
  private int countLimit = 1000;
  @MAttribute(isWritable=true, description="Defines how long in seconds since the first read an object is kept in the cache. 0 means forever.")
  private int timeToLive = 0;
  @MAttribute(isWritable=true, description="Defines how long in seconds since the last read an object is kept in the cache. 0 means forever.")
  private int timeToIdle =  600;
  /**
   * Set by init to the persistent object name and embedded in the configuration keys that
   * updateLimits reads.
   */
  private String id;

  @Override
  public Collection<ObjectCache<T>> invalidateCache(Collection<ObjectCache<T>> cachedObjects)
  {
    return invalidateUsages(cachedObjects);
  }

  private void updateLimits()
  {
    // Configured values replace the init or JMX values on every invalidation, and an absent key
    // keeps the current value. Example: id Task reads SystemDb.Cache.Task.CountLimit.
    this.countLimit = IConfiguration.instance().get(getCountLimitSystemPropertyName(), int.class)
            .orElse(this.countLimit);
    this.timeToLive = IConfiguration.instance().get(getTimeToLiveSystemPropertyName(), int.class)
            .orElse(this.timeToLive);
    this.timeToIdle = IConfiguration.instance().get(getTimeToIdleSystemPropertyName(), int.class)
            .orElse(this.timeToIdle);      
  }

  private String getCountLimitSystemPropertyName()
  {
    return "SystemDb.Cache."+this.id+".CountLimit";
  }

  private String getTimeToLiveSystemPropertyName()
  {
    return "SystemDb.Cache."+this.id+".TimeToLive";
  }

  private String getTimeToIdleSystemPropertyName()
  {
    return "SystemDb.Cache."+this.id+".TimeToIdle";
  }

  @Override
  public boolean shouldAskForCacheInvalidationPeriodically()
  {
    return true;
  }

  @Override
  public void cachedObjectTouched(ObjectCache<T> cachedObject)
  {
    cachedObject.touch();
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
   * Limits are reloaded first so the selector sees current settings. The selector works on its own
   * copy of the collection and returns the entries to evict.
   */
  private <U extends ICacheUsage> Collection<U> invalidateUsages(Collection<U> usages)
  {
    updateLimits();
    return new InvalidateSelector<U>(usages).select();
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
  
  @SuppressWarnings("unused") 
  @Override
  public void init(String persistentObjectName, List<Pair<String, String>> arguments)
  {
    id = persistentObjectName;
    for (Pair<String, String> argument : arguments)
    {
      // readArgument acts only when its name matches. The OR-ed result shows whether any known
      // name matched, and every check runs because |= does not short-circuit.
      boolean analyzed = readArgument(argument, "maxCharactersToCache",
        value -> maxCharactersToCache = value,
        value -> value > 0,
        "Argument maxCharactersToCache must be > 0");
      analyzed |= readArgument(argument, "maxBytesToCache",
        value -> maxBytesToCache = value, 
        value -> value > 0,
        "Argument mayBytesToCache must be > 0");
      analyzed |= readArgument(argument, "countLimit",
        value -> countLimit = value, 
        value -> value > 0,
        "Argument countLimit must be > 0");
      analyzed |= readArgument(argument, "timeToIdle",
        value -> timeToIdle = value,
        value -> value >= 0,
        "Argument timeToIdle must be >= 0");
      analyzed |= readArgument(argument, "timeToLive",
        value -> timeToLive = value,
        value -> value >= 0,
        "Argument timeToLive must be >= 0");
      if (!analyzed)
      {
        throw new IllegalArgumentException("CacheAllRemoveUnusedAdvisor does not support argument '"+argument.getLeft()+"'");
      }
    }
  }

  private boolean readArgument(
          Pair<String, String> argument, 
          String argumentName, 
          IntConsumer setter, 
          IntPredicate condition, 
          String failureMessage)
  {
    // The name match ignores case. A non-numeric value throws NumberFormatException, and a value
    // failing the condition throws with the given message without being stored.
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

  /**
   * Captures getLastUsage once per entry, so the sort and the idle check both use that single
   * value.
   */
  record LastUsage<C extends ICacheUsage>(long lastUsage, C object) {}
  
  /**
   * Least recently used first.
   */
  private final static Comparator<LastUsage<?>> LAST_USED_CACHE_LAST = Comparator.comparing(LastUsage::lastUsage);
  
  private final class InvalidateSelector<C extends ICacheUsage> 
  {
    private final ArrayList<C> sorted;
    private int toBeRemoved;
    private final long timeToLiveLimit;
    private final long timeToIdleLimit;
    
    private InvalidateSelector(Collection<C> cachedObjects)
    {
      this.sorted = new ArrayList<>(cachedObjects);
      // Number of entries above countLimit; it is zero or negative when under the limit. Example:
      // 1200 entries with a limit of 1000 gives 200.
      this.toBeRemoved = this.sorted.size() - countLimit;
      this.timeToLiveLimit = toLimit(timeToLive);
      this.timeToIdleLimit = toLimit(timeToIdle);
    }

    private long toLimit(int time)
    {
      // A time of 0 gives a cutoff of 0, so no non-negative usage stamp falls below it and the
      // check never fires.
      if (time <= 0)
      {
        return 0;
      }
      long now = System.currentTimeMillis();
      // Cutoff in epoch milliseconds, and 1000L keeps the multiplication in long. Example: 600 s
      // gives now minus 600000.
      return now - (time * 1000L);
    }

    private Collection<C> select()
    {
      Collection<C> invalidates = new ArrayList<>();

      //delete all based on time to live (optimization - first)
      if (timeToLive > 0)
      {
        // Sorted by first usage, the expired entries form a prefix, so takeWhile stops at the
        // first entry still alive. If that alone brings the count under the limit and idle
        // eviction is off, the idle pass is skipped.
        Collections.sort(this.sorted, FIRST_CREATED_FIRST);
        this.sorted.stream()
                .takeWhile(cache -> timeToLive(cache))
                .forEach(invalidates::add);
        // Example: 200 over the limit with 50 expired leaves 150 still to remove.
        toBeRemoved -= invalidates.size();
        if (toBeRemoved <= 0 && timeToIdle <= 0)
        {
          return invalidates;
        }
      }
      
      //remove all based on last used
      ArrayList<LastUsage<C>> lastUsedSorted = new ArrayList<>(this.sorted.size());
      // Skipping invalidates.size() drops exactly the expired prefix, because sorted is in
      // first-usage order after the TTL pass. With timeToLive 0 nothing was added, so nothing is
      // skipped.
      this.sorted.stream()
              .skip(invalidates.size())
              .map(object -> new LastUsage<>(object.getLastUsage(), object))
              .forEach(lastUsedSorted::add);
      Collections.sort(lastUsedSorted, LAST_USED_CACHE_LAST);
      // In last-use order, once an entry is neither idle nor needed for the count, no later entry
      // can be either, so takeWhile can stop there.
      lastUsedSorted.stream()
              .takeWhile(cache -> select(cache))
              .forEach(lastUsage -> invalidates.add(lastUsage.object()));
      return invalidates;
    }

    private boolean select(LastUsage<C> cache)
    {
      // The count drops before the test. Example: with 150 to remove, the first 150 entries pass
      // on count (149 down to 0), and the 151st passes only if it is idle.
      this.toBeRemoved--;
      if (timeToIdle(cache) || this.toBeRemoved >= 0)
      {
        return true;
      }
      return false;
    }
    
    private boolean timeToLive(C cache)
    {
      // Strictly before the cutoff, so an entry first used exactly at the cutoff survives; the
      // idle check below works the same way.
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
}
