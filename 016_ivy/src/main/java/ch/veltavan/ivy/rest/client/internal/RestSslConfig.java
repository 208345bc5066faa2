/*
 * Supplies SSL settings for a REST client from the given client settings and the client's property
 * list. A key is used only when the SSL.keyAlias property has a non-blank value.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.restricted.rest.IRestClientProperty;
import ch.veltavan.ivy.ssl.restricted.ISslConfig;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;
import ch.veltavan.ivy.ssl.restricted.SslSettings;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class RestSslConfig implements ISslConfig
{
  private final SslClientSettings sslClientSettings;
  private final List<IRestClientProperty> properties;

  RestSslConfig(SslClientSettings sslClientSettings, List<IRestClientProperty> properties)
  {
    this.sslClientSettings = sslClientSettings;
    this.properties = properties;
  }

  @Override
  public String getProtocol()
  {
    return "";
  }

  @Override
  public boolean useKey()
  {
    return !StringUtils.isBlank(getKeyAlias());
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
    // Takes any property whose name equals the key and turns a null value into an empty string. It
    // also yields an empty string when no property matches, so useKey() is then false.
    return properties.stream()
            .filter(property -> key.equals(property.getName()))
            .map(property -> StringUtils.defaultString(property.getValue()))
            .findAny()
            .orElse("");
  }
}
