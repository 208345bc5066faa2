/*
 * Reads named properties from a JAX-RS Configuration. getMandatory throws IllegalArgumentException
 * when the value is null or absent.
 */
package ch.veltavan.ivy.rest.client.authentication;

import javax.ws.rs.core.Configuration;

/**
 * @deprecated since 9.2, marked for removal.
 */
@Deprecated(since = "9.2", forRemoval = true)
public class FeatureProperties {

  private final Configuration config;

  public FeatureProperties(Configuration config) {
    this.config = config;
  }

  public <T> T getMandatory(String name) {
    T value = get(name);
    if (value == null) {
      throw new IllegalArgumentException(
              "The mandatory feature property '" + name + "' is not available.");
    }
    return value;
  }

  public <T> T get(String name) {
    // The cast is unchecked, so a value of the wrong type fails with ClassCastException only where
    // the caller uses the result as its expected type.
    T value = (T) config.getProperty(name);
    return value;
  }
}
