/*
 * Mutable holder for a cache mode and scope, plus separate group and entry artifact settings.
 */
package ch.veltavan.ivy.process.schema.cache;

import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;

public class CacheSchema
{
  public CacheConfig.Mode mode;
  public CacheConfig.Scope scope;
  public CacheArtifactSchema group;
  public CacheArtifactSchema entry;
}
