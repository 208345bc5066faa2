/*
 * Lets a process element read and replace its cache configuration, and extends SearchableFeature.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

public interface Cachable extends SearchableFeature
{

  CacheConfig getCacheConfig();

  void setCacheConfig(CacheConfig cacheConfig);

}
