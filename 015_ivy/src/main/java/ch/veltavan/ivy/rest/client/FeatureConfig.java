package ch.veltavan.ivy.rest.client;

import ch.veltavan.util.IvyRuntimeException;

import java.util.Objects;
import java.util.Optional;

import javax.ws.rs.core.Configuration;

/**
 * Read access to the properties of a REST client for one of its features.
 */
public class FeatureConfig
{
  private final Configuration config;
  private final Class<?> feature;

  /**
   * @param config the configuration of the client the feature is registered on
   * @param feature the feature that reads the properties; it is named in errors
   */
  public FeatureConfig(Configuration config, Class<?> feature)
  {
    this.config = config;
    this.feature = feature;
  }

  /**
   * @param propertyName name of the client property
   * @return its value as text, empty if the client has no such property
   */
  public Optional<String> read(String propertyName)
  {
    return Optional.ofNullable(config.getProperty(propertyName)).map(Objects::toString);
  }

  /**
   * @param propertyName name of the client property
   * @return its value as text
   * @throws IvyRuntimeException if the client has no such property
   */
  public String readMandatory(String propertyName)
  {
    return read(propertyName).orElseThrow(() -> new IvyRuntimeException(
            "Missing property '" + propertyName + "' of REST client, which the feature " + feature.getName()
                    + " requires."));
  }
}
