/*
 * Reads named properties from a JAX-RS Configuration and casts each to the caller's expected type;
 * getMandatory throws when the value is null.
 */
package ch.veltavan.ivy.rest.client.authentication;

import javax.ws.rs.core.Configuration;

@Deprecated(forRemoval = true, since = "9.2")
public class FeatureProperties
{

  private final Configuration config;

  public FeatureProperties(Configuration config)
  {
    this.config = config;
  }

  public <T> T getMandatory(String name)
  {
    T value = this.get(name);
    if (value == null)
    {
      throw new IllegalArgumentException("The mandatory feature property '" + name + "' is not available.");
    }
    return value;
  }

  public <T> T get(String name)
  {
    // The cast is unchecked, so a wrong expected type fails in the caller, not here.
    @SuppressWarnings("unchecked")
    T value = (T) config.getProperty(name);
    return value;
  }

}
