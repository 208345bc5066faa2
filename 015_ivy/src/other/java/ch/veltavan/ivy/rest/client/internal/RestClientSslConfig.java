/*
 * Supplies SSL settings for a REST client together with a key alias read from the client's
 * properties. The alias comes from the "SSL.keyAlias" entry.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.ssl.restricted.ISslConfig;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class RestClientSslConfig implements ISslConfig
{
  private final SslClientSettings sslClientSettings;
  private final Map<String, String> properties;

  RestClientSslConfig(SslClientSettings sslClientSettings, Map<String, String> properties)
  {
    this.sslClientSettings = sslClientSettings;
    this.properties = properties;
  }

  @Override
  public String getKeyAlias()
  {
    return getProperty("SSL.keyAlias");
  }

  @Override
  public SslClientSettings getSettings()
  {
    return this.sslClientSettings;
  }

  /**
   * Scans the map for an exact key match. A missing key or a null value both yield the empty
   * string.
   */
  private String getProperty(String key)
  {
    return properties.entrySet().stream()
    .filter(property -> key.equals(property.getKey()))
    .map(property -> StringUtils.defaultString(property.getValue()))
    .findAny()
    .orElse("");
  }
}
