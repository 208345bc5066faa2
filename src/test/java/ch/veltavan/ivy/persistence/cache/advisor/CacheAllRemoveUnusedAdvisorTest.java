/*
 * Configures the advisor with a time to live and a time to idle, creates one cache entry while Now
 * is set 20 minutes back and another at the current time, and expects invalidateCache to return
 * only the older entry.
 */
package ch.veltavan.ivy.persistence.cache.advisor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.entity.ObjectCache;
import ch.veltavan.util.Pair;
import ch.veltavan.util.date.Now;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CacheAllRemoveUnusedAdvisorTest
{
  @Test
  void idleEntryIsEvictedUnderCountLimitWhenTimeToLiveIsSet()
  {
    var advisor = new CacheAllRemoveUnusedAdvisor<IPersistentObject>();
    // Read as seconds, the older entry exceeds the 10-minute idle limit but not the 1-hour
    // lifetime, so only idleness can evict it; no size setting is passed.
    advisor.init("IdleWithTimeToLive", List.of(new Pair<>("timeToLive", "3600"), new Pair<>("timeToIdle", "600")));
    ObjectCache<IPersistentObject> idle;
    // The entry is created while Now runs 20 minutes behind, and the reset in finally restores the
    // real clock for everything after it.
    Now.setBackInTime(Duration.ofMinutes(20));
    try
    {
      idle = new ObjectCache<>(1L, null);
    }
    finally
    {
      Now.reset();
    }
    // Created after the reset, so this entry is fresh.
    var recent = new ObjectCache<IPersistentObject>(2L, null);

    // Copied into a list so the single invalidated entry can be read by index.
    var invalidated = new ArrayList<>(advisor.invalidateCache(List.of(idle, recent)));

    assertEquals(1, invalidated.size());
    assertSame(idle, invalidated.get(0));
  }
}
