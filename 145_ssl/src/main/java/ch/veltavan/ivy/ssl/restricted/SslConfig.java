/*
 * Immutable value holder implementing ISslConfig: the constructor fixes whether a key is used, its
 * alias and the client settings, and the getters return them unchanged.
 */
package ch.veltavan.ivy.ssl.restricted;

public class SslConfig implements ISslConfig
{
  private final String keyAlias;
  private final boolean useKey;
  private final SslClientSettings sslSettings;

  public SslConfig(boolean useKey, String keyAlias, SslClientSettings sslSettings)
  {
    this.useKey = useKey;
    this.keyAlias = keyAlias;
    this.sslSettings = sslSettings;
  }

  @Override
  public String getKeyAlias()
  {
    return keyAlias;
  }

  @Override
  public SslClientSettings getSettings()
  {
    return sslSettings;
  }

  @Override
  public boolean useKey()
  {
    return useKey;
  }
}
