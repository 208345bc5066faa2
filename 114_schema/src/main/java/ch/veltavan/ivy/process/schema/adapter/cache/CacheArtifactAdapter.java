/*
 * Converts one cache artifact. The name and the invalidation time are IvyScript expressions stored
 * as their raw text, and the invalidation value is copied unchanged.
 */
package ch.veltavan.ivy.process.schema.adapter.cache;

import ch.veltavan.ivy.process.model.element.activity.value.CacheArtifact;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.cache.CacheArtifactSchema;

/**
 * Transform the cache invalidation artifacts to cache artifact schema
 */
public class CacheArtifactAdapter implements SchemaValueAdapter<CacheArtifact, CacheArtifactSchema> {

  @Override
  public CacheArtifactSchema toSchema(CacheArtifact value) {
    return new CacheArtifactSchema(
            value.getName().getRawExpression(),
            value.getInvalidation(),
            value.getInvalidationTime().getRawExpression());
  }

  @Override
  public CacheArtifact toValue(CacheArtifactSchema schema) {
    // The name and time strings are wrapped back into IvyScriptExpression through its constructor,
    // and the invalidation value is passed through.
    return new CacheArtifact(
            new IvyScriptExpression(schema.name()),
            schema.invalidation(),
            new IvyScriptExpression(schema.time()));
  }

}
