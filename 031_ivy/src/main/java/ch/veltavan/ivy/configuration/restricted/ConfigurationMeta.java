/*
 * Holds property metadata in a concurrent map keyed case-insensitively, so registration and lookup
 * can come from several threads.
 */
package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.ivy.configuration.internal.PropertyValue;
import ch.veltavan.ivy.configuration.meta.Metadata;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Shares engine property metadata with others.
 */
public final class ConfigurationMeta {

  private final Map<String,Metadata> metas = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);

  /**
   * The returned view is read-only, and later registrations still show through it.
   */
  public Map<String, Metadata> get() {
    return Collections.unmodifiableMap(metas);
  }

  public void register(String key, Metadata metadata) {
    metas.put(key, metadata);
  }

  /**
   * Unknown keys are ignored; otherwise the registered Metadata is changed in place.
   */
  public void overrideDefault(String key, PropertyValue value) {
    var meta = metas.get(key);
    if (meta != null) {
      meta.setDefaultValue(value.value());
    }
  }

}
