package ch.veltavan.ivy.persistence.cache.lob;

import ch.veltavan.ivy.persistence.cache.ICacheUsage;
import ch.veltavan.util.date.Now;

/**
 * A cached long value of one field of one object, with the times it was first and last used.
 */
public class LongDataCache implements ICacheUsage
{
  private final LongDataKey key;
  private final long firstUsage = Now.asMillis();
  private volatile long lastUsage = firstUsage;

  LongDataCache(LongDataKey key)
  {
    this.key = key;
  }

  public LongDataKey getKey()
  {
    return key;
  }

  @Override
  public void touch()
  {
    lastUsage = Now.asMillis();
  }

  @Override
  public long getLastUsage()
  {
    return lastUsage;
  }

  @Override
  public long getFirstUsage()
  {
    return firstUsage;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[" + key + "]";
  }
}
