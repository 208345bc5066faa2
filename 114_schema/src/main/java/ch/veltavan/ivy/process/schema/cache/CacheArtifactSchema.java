/*
 * Immutable record holding a name, an invalidation setting and a time string.
 */
package ch.veltavan.ivy.process.schema.cache;

import ch.veltavan.ivy.process.model.element.activity.value.CacheArtifact;

public record CacheArtifactSchema(
    String name,
    CacheArtifact.Invalidation invalidation,
    String time)
{}
