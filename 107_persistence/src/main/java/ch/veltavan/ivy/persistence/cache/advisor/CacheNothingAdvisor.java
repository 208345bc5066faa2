package ch.veltavan.ivy.persistence.cache.advisor;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.util.Pair;

import com.axonivy.jmx.MBean;

import java.util.List;

/**
 * A cache strategy that never caches anything.
 * 
 */
@MBean(value = "strategy=CacheNothing", description = "This cache strategy caches nothing.")
public class CacheNothingAdvisor<T extends IPersistentObject> implements ICacheAdvisor<T>
{
  /**
   * Rejects any argument, since this strategy has nothing to configure. 
   */
  @Override
  public void init(String persistentObjectName, List<Pair<String, String>> arguments)
  {
    // An empty list is accepted. Any argument, including names valid for other strategies, is
    // rejected. All caching decisions stay at the interface defaults.
    if (!arguments.isEmpty())
    {
      throw new IllegalArgumentException(CacheNothingAdvisor.class.getSimpleName() + " does not support any argument");
    }
  }

}
