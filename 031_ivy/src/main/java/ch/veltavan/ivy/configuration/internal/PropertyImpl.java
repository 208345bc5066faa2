package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.restricted.Property;

/**
 * A resolved configuration property.
 *
 * @param key the key
 * @param value the value with its expressions resolved
 * @param raw the value as the source holds it
 * @param source the name of the source whose value won
 * @param originSource the name of the first source that defined the key
 * @param isDefault whether the winning source is a default source
 * @param metadata the metadata of the key, or null
 */
public record PropertyImpl(String key, String value, String raw, String source, String originSource,
        boolean isDefault, Metadata metadata) implements Property
{
}
