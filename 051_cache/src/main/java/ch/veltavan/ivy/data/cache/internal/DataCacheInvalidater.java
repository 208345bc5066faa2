package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.IDataCacheEntry;
import ch.veltavan.ivy.data.cache.IDataCacheGroup;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.job.IJob;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;

/**
 * This class invalidates periodically the {@link DataCache data caches} and the {@link DataCacheGroup groups}
 * of each data cache.
 */
public class DataCacheInvalidater
{
  private final IDataCacheManager dataCacheManager;
  private final IJob job;

  public DataCacheInvalidater(IDataCacheManager dataCacheManager)
  {
    this.job = IJob.create("Data Cache Invalidation Job")
      .description("Invalidates all data cache entries and groups that are due to invalidate")
      .run(this::execute)
      .toJob();
    this.dataCacheManager = dataCacheManager;
  }

  /**
   * The invalidate method of the data cache manager is only called on every data cache itself. The data cache 
   * has to handle the invalidation of its groups and the entries. So we have to browse all groups of each data 
   * cache and check if the group or one of it entries has to be invalidated. If the group has to be invalidated,
   * all its entries too. Furthermore, each entry which is not valid has to be invalidated.
   */
  void execute()
  {
    for (IDataCache cache : dataCacheManager.getDataCaches())
    {
      for(IDataCacheGroup group : cache.getGroups())
      {
        processGroup(cache, group);
        
        for(IDataCacheEntry entry : group.getEntries())
        {
          processEntry(cache, group, entry);
        }
      }
    }
  }

  private void processGroup(IDataCache cache, IDataCacheGroup group)
  {
    // A positive lifetime takes precedence. The daily invalidation time is checked only when the
    // lifetime is zero or negative.
    if(group.getLifetime() > 0)
    {
      if(hasLifetimeEnded(group.getLoadDate(), group.getLifetime()))
      {
        cache.invalidateGroup(group);
      }
    }
    else if(!StringUtils.isBlank(group.getInvalidationTime()) && isInvalidationTimeReached(group.getInvalidationTime(),
            group.getLoadDate()))
    {
      cache.invalidateGroup(group);
    }
  }

  private void processEntry(IDataCache cache, IDataCacheGroup group, IDataCacheEntry entry)
  {
    // An entry that reports itself invalid is dropped whatever its lifetime. The return keeps it
    // from being invalidated a second time below.
    if(!entry.isValid())
    {
      cache.invalidateEntry(group, entry);
      return;
    }

    if(entry.getLifetime() > 0)
    {
      if(hasLifetimeEnded(entry.getLoadDate(), entry.getLifetime()))
      {
        cache.invalidateEntry(group, entry);
      }
    }
    else if(!StringUtils.isBlank(entry.getInvalidationTime()) && isInvalidationTimeReached(
            entry.getInvalidationTime(), entry.getLoadDate()))
    {
      cache.invalidateEntry(group, entry);
    }
  }

  private boolean isInvalidationTimeReached(String invalidationTime, java.util.Date cacheLoadDate)
  {
    if(invalidationTime == null)
    {
      return false;
    }
    
    // invalidation time has the form HH:mm:ss
    int hours = Integer.parseInt(invalidationTime.substring(0, 2));
    // The time is read at fixed positions, so it must be exactly HH:mm:ss: "23:30:05" gives 23, 30
    // and 5. A shorter string throws StringIndexOutOfBoundsException and non-digits throw
    // NumberFormatException.
    int minutes = Integer.parseInt(invalidationTime.substring(3, 5));
    int seconds = Integer.parseInt(invalidationTime.substring(6, 8));

    // This is today's date at the given clock time. The milliseconds stay those of the current
    // instant.
    GregorianCalendar invalidationDateTime = new GregorianCalendar();
    invalidationDateTime.set(Calendar.HOUR_OF_DAY, hours);
    invalidationDateTime.set(Calendar.MINUTE, minutes);
    invalidationDateTime.set(Calendar.SECOND, seconds);
    
    GregorianCalendar loadDateTime = new GregorianCalendar();
    loadDateTime.setTime(cacheLoadDate);

    GregorianCalendar now = new GregorianCalendar();
    
    // This is true only after today's invalidation time has passed, and only if the load happened
    // before it. Loaded 08:00 with a 12:00 time, at 13:00 it is true. After a reload at 13:00 it
    // stays false for the rest of the day.
    if(now.after(invalidationDateTime) && invalidationDateTime.after(loadDateTime))
    {
      return true;
    }

    return false;
  }

  private boolean hasLifetimeEnded(Date loadDate, int lifetime)
  {
    long now = new Date().getTime();
    // The lifetime is in seconds, so a load at t with lifetime 60 ends at t + 60000 ms. The 1000L
    // keeps the multiplication in long.
    long lifetimeEnd = loadDate.getTime() + (lifetime * 1000L);
    if(lifetimeEnd < now)
    {
      return true;
    }
    return false;
  }

  /**
   * Start Data Cache Invalidation Job, when the AbstractManager starts.
   */
  void start()
  {
    // The configured interval is taken as milliseconds between runs.
    IConfiguration.instance().bind("DataCache.InvalidationInterval").toLong(this::rescheduleInvalidationJob);
  }

  /**
   * Stop Data Cache Invalidation Job, when the AbstractManager stops
   */
  void stop()
  {
    job.cancel();
  }

  private void rescheduleInvalidationJob(long interval)
  {
    job.schedule()
      .withDelay(Duration.ofMillis(interval))
      .between().starts();
  }
}
