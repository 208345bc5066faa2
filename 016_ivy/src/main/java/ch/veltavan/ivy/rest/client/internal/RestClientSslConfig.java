/*
 * Supplies the SSL settings and key alias for a REST client. The key alias is read from the
 * client's property map under the key "SSL.keyAlias".
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.ssl.client.restricted.SslClientSettings;
import ch.veltavan.ivy.ssl.restricted.ISslConfig;
import ch.veltavan.ivy.ssl.restricted.SslSettings;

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
  public SslSettings getSettings()
  {
    return sslClientSettings;
  }

  private String getProperty(String key)
  {
    // Matches the key exactly and case-sensitively; a missing key and a null value both yield an
    // empty string.
    return properties.entrySet().stream()
            .filter(property -> key.equals(property.getKey()))
            .map(property -> StringUtils.defaultString(property.getValue()))
            .findAny()
            .orElse("");
  }
}
