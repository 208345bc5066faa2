/*
 * Describes the data cache configuration block as a Jackson-annotated class with one public field.
 * That field holds the invalidation check interval, along with its default and help text.
 */
package ch.veltavan.ivy.data.cache.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class DataCacheSchema
{
  /**
   * Jackson takes the property key from the field name as written, since the annotation gives no
   * name.
   */
  @JsonPropertyDescription("Invalidate data cache groups and entries.\n"
    + "Checks if the lifetime of caches has ended and invalidates them.\n"
    + "You can set the delay in milliseconds between each check.\n"
    + "This delay has to be greater than 0.")
  @JsonProperty(defaultValue = "60000")
  public long InvalidationInterval;
}
