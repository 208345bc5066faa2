/*
 * Maps a cache configuration to its schema and back. Mode and scope are copied directly, and the
 * group and entry artifacts are delegated to a shared CacheArtifactAdapter.
 */
package ch.veltavan.ivy.process.schema.adapter.cache;

import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.cache.CacheSchema;

/**
 * Transform the cache artifacts to cache artifacts schema
 *
 */
public class CacheAdapter implements SchemaValueAdapter<CacheConfig, CacheSchema> {

  /**
   * One instance serves every call, since CacheArtifactAdapter has no fields.
   */
  private static final CacheArtifactAdapter ARTIFACT = new CacheArtifactAdapter();
  
  @Override
  public CacheSchema toSchema(CacheConfig value) {
      var schema = new CacheSchema();
      schema.mode = value.getMode();
      schema.scope = value.getScope(); 
      // Group and entry go through the same artifact conversion, so both are stored in one shape.
      schema.group = ARTIFACT.toSchema(value.getGroup());
      schema.entry = ARTIFACT.toSchema(value.getEntry());
      return schema;
  }

  @Override
  public CacheConfig toValue(CacheSchema schema) {
    return new CacheConfig(
            schema.mode, 
            schema.scope, 
            ARTIFACT.toValue(schema.group),
            ARTIFACT.toValue(schema.entry));
  }
}
