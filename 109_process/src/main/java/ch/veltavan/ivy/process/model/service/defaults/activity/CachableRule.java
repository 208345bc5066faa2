/*
 * Default rule for Cachable elements: the only static default is the cache configuration, set to
 * CacheConfig.INACTIVE, while the inherited no-op leaves dynamic defaults untouched.
 */
package ch.veltavan.ivy.process.model.service.defaults.activity;

import ch.veltavan.ivy.process.model.element.Cachable;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

public class CachableRule extends DefaultInscriptionService.TypedDefaultValueRule<Cachable> {
  public CachableRule() {
    super(Cachable.class);
  }

  @Override
  public void setStaticDefaults(Cachable element) {
    element.setCacheConfig(CacheConfig.INACTIVE);
  }
}
