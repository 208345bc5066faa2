/*
 * Base entry for cached long values: stores its key plus a usage count starting at 1 and a
 * last-use time starting at construction, which touch updates together.
 */
package ch.veltavan.ivy.persistence.cache;

public class LongDataCache implements ICacheUsage, Comparable<LongDataCache>
{
  private long lastUsage = System.currentTimeMillis();
  private int usageCounter = 1;
  private LongDataKey key;
  
  LongDataCache(LongDataKey key)
  {
    assert(key != null) : "Parameter _key must not be null";
    this.key = key;
  }
  
  @Override
  public void touch()
  {
    // Count and timestamp change together so usage-based and age-based ranking stay consistent.
    usageCounter++;
    lastUsage = System.currentTimeMillis();
  }
  
  @Override
  public int getUsageCount()
  {
    return usageCounter;
  }
  
  @Override
  public long getLastUsage()
  {
    return lastUsage;
  }
  
  public LongDataKey getKey()
  {
    return key;
  }
  
  @Override
  public int compareTo(LongDataCache o)
  {
    // Ordering is delegated entirely to the key, so entries sort like their LongDataKeys.
    return key.compareTo(o.key);
  }
}
