package ch.veltavan.ivy.configuration.resolver;

import ch.veltavan.ivy.configuration.internal.DefaultAwareConfiguration;
import ch.veltavan.ivy.configuration.internal.LookupKey;

import java.util.Map;

/**
 * Provides the information of the current in-progress configuration that is useful for the expression resolution.
 */
public record ResolverContext(Map<LookupKey, DefaultAwareConfiguration.RawProperty> rawProperties)
{
}
