package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.IDataCacheEntry;
import ch.veltavan.ivy.data.cache.IDataCacheGroup;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;

import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;

/**
 * The invalidation job for data caches
 */
public class DataCacheInvalidationJob implements IJob {
  private final IDataCacheManager fDataCacheManager;

  /**
   * Constructor
   * 
   * @param dataCacheManager the data cache manager
   */
  public DataCacheInvalidationJob(IDataCacheManager dataCacheManager) {
    fDataCacheManager = dataCacheManager;
  }

  /**
   * Executes the invalidation for all caches that are registered in the system
   * {@inheritDoc}
   */
  @Override
  public void execute() {
    for (IDataCache cache : fDataCacheManager.getDataCaches()) {
      for (IDataCacheGroup group : cache.getGroups()) {
        processGroup(cache, group);
        for (IDataCacheEntry entry : group.getEntries()) {
          processEntry(cache, group, entry);
        }
      }
    }
  }

  /**
   * Helper method to process the given data cache group for invalidation. If the group is due for invalidation then the group is invalidated in the
   * given data cache.
   * 
   * @param cache the data cache where the group is stored
   * @param group the group to process for invalidation
   */
  private void processGroup(IDataCache cache, IDataCacheGroup group) {
    // A positive lifetime takes precedence, and the invalidation time is consulted only when the
    // lifetime is zero or negative.
    if (group.getLifetime() > 0) {
      if (hasLifetimeEnded(group.getLoadDate(), group.getLifetime())) {
        cache.invalidateGroup(group);
      }
    } else if (!StringUtils.isBlank(group.getInvalidationTime())) {
      if (isInvalidationTimeReached(group.getInvalidationTime(), group.getLoadDate())) {
        cache.invalidateGroup(group);
      }
    }
  }

  /**
   * Helper method to process the given data cache entry for invalidation. If the entry is invalid or due for invalidation then the entry is invalidated in the
   * given data cache.
   * 
   * @param cache the data cache where the entry is stored
   * @param group the group that holds the entry
   * @param entry the entry to process for invalidation
   */
  private void processEntry(IDataCache cache, IDataCacheGroup group, IDataCacheEntry entry) {
    // Entries that report themselves invalid are dropped regardless of lifetime or invalidation
    // time.
    if (!entry.isValid()) {
      cache.invalidateEntry(group, entry);
    } else {
      if (entry.getLifetime() > 0) {
        if (hasLifetimeEnded(entry.getLoadDate(), entry.getLifetime())) {
          cache.invalidateEntry(group, entry);
        }
      } else if (!StringUtils.isBlank(entry.getInvalidationTime())) {
        if (isInvalidationTimeReached(entry.getInvalidationTime(), entry.getLoadDate())) {
          cache.invalidateEntry(group, entry);
        }
      }
    }
  }

  /**
   * Helper method to determine if the invalidation time has been reached
   * 
   * @param invalidationTime the invalidation time in the format "HH:mm:ss"
   * @param cacheLoadDate the load date of the entry or entry group
   * @return true if the invalidationTime has been reached, false otherwise
   */
  private boolean isInvalidationTimeReached(String invalidationTime, Date cacheLoadDate) {
    if (invalidationTime == null) {
      return false;
    }

    // Fixed offsets require exactly "HH:mm:ss": a shorter string throws
    // StringIndexOutOfBoundsException, non-digits throw NumberFormatException, and the separator
    // characters are never checked.
    int hours = Integer.parseInt(invalidationTime.substring(0, 2));
    int minutes = Integer.parseInt(invalidationTime.substring(3, 5));
    int seconds = Integer.parseInt(invalidationTime.substring(6, 8));

    // Starts at the current date and time, so only the time of day is replaced and the point
    // always falls on today; milliseconds keep their current value.
    GregorianCalendar invalidationDateTime = new GregorianCalendar();
    invalidationDateTime.set(GregorianCalendar.HOUR_OF_DAY, hours);
    invalidationDateTime.set(GregorianCalendar.MINUTE, minutes);
    invalidationDateTime.set(GregorianCalendar.SECOND, seconds);

    GregorianCalendar loadDateTime = new GregorianCalendar();
    loadDateTime.setTime(cacheLoadDate);

    GregorianCalendar now = new GregorianCalendar();

    // True only once today's invalidation point has passed and the item was loaded before it. For
    // example, with "08:00:00" and now 09:00, an item loaded at 07:00 is invalidated, but one
    // loaded at 08:30 waits until 08:00 the next day.
    if (now.after(invalidationDateTime) && invalidationDateTime.after(loadDateTime)) {
      return true;
    }
    return false;
  }

  /**
   * Helper method to determine if the lifetime has been reached
   * 
   * @param loadDate the load date of the entry or entry group
   * @param lifetime the lifetime in seconds
   * @return true if the lifetime has been reached, false otherwise
   */
  private boolean hasLifetimeEnded(Date loadDate, int lifetime) {
    long now = new Date().getTime();
    // Lifetime is in seconds; the long factor keeps large lifetimes from overflowing int. For
    // example, 3600 gives a load time plus 3,600,000 ms.
    long lifetimeEnd = loadDate.getTime() + (lifetime * 1000L);
    if (lifetimeEnd < now) {
      return true;
    }
    return false;
  }

  @Override
  public String getDescription() {
    return "Invalidates all data cache entries and groups that are due to invalidate";
  }

  @Override
  public String getName() {
    return "Data Cache Invalidation Job";
  }

  /**
   * Start this cache invalidation job 
   */
  void start() {
    IConfiguration.instance().bind("DataCache.InvalidationInterval").toLong(this::rescheduleInvalidationJob);
  }

  /**
   * Stop this cache invalidation job
   */
  void stop() {
    getJobManager().cancelJob(this);
  }

  private IJobManager getJobManager() {
    // This cast requires the manager to be a DataCacheManager, otherwise it throws
    // ClassCastException.
    return ((DataCacheManager) fDataCacheManager).getJobManager();
  }

  private void rescheduleInvalidationJob(long interval) {
    getJobManager().executePeriodicallyAtFixedRate(
            this, 
            interval);
  }
}
