/*
 * Handles the cache aspect on elements that implement Cachable. It reads and writes the element's
 * CacheConfig object directly rather than the raw aspect string, which toJson ignores.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.JCacheConfig;
import ch.veltavan.ivy.process.model.element.Cachable;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;

import com.fasterxml.jackson.databind.JsonNode;

@SuppressWarnings("restriction")
public class JCacheAspect implements ConfigAspectSerializer
{

  @Override
  public boolean supports(ConfKey cfg)
  {
    return Aspects.CACHE.equals(cfg.name) && cfg.node instanceof Cachable;
  }

  @Override
  public void toJson(ConfKey cfg, String rawAspect, NodeWriter parent)
  {
    CacheConfig cache = ((Cachable) cfg.node).getCacheConfig();
    new JCacheConfig().toJson(cache).ifPresent(parent.field(Aspects.CACHE)::write);
  }

  @Override
  public void fromJson(ConfKey cfg, JsonNode node)
  {
    // The cast relies on supports having confirmed Cachable; when JCacheConfig yields no value,
    // setCacheConfig is not called.
    new JCacheConfig().toValue(node).ifPresent(((Cachable) cfg.node)::setCacheConfig);
  }
}
