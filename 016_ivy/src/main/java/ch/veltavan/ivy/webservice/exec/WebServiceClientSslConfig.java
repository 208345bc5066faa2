package ch.veltavan.ivy.webservice.exec;

import ch.veltavan.ivy.ssl.restricted.ISslConfig;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;

/**
 * Class to carry SSL information for the SOAP WebServices.
 */
public class WebServiceClientSslConfig implements ISslConfig
{
  private final SslClientSettings sslClientSettings;
  private final String keyAlias;
  
  /**
   * Creates a new {@link WebServiceClientSslConfig} object from the given information.
   * @param sslClientSettings All needed configuration parameters for SSL configuration.
   */
  public WebServiceClientSslConfig(SslClientSettings sslClientSettings)
  {
    // Delegates with a null key alias, which is the case without client certificate
    // authentication.
    this(sslClientSettings, null);
  }
  
  /**
   * Creates a new {@link WebServiceClientSslConfig} object from the given information.
   * @param sslClientSettings All needed configuration parameters for SSL configuration.
   * @param keyAlias Alias in the KeyStore of the client certificate and private key, for client certificate authentication.
   *         May be {@code null}.
   */
  public WebServiceClientSslConfig(SslClientSettings sslClientSettings, String keyAlias)
  {
    this.sslClientSettings = sslClientSettings;
    this.keyAlias = keyAlias;
  }

  /**
   * 
   * @return Alias in the KeyStore of the client certificate and private key, for certificate authentication.
   *         May be {@code null}.
   */
  public String getKeyAlias()
  {
    return keyAlias;
  }

  /**
   * 
   * @return the collected ssl client settings
   */
  public SslClientSettings getSettings()
  {
    return sslClientSettings;
  }

  public String toContentDump()
  {
    // The dump covers the key alias as well as the settings, so configs that differ only in the
    // alias give different dumps.
    return keyAlias + sslClientSettings.toContentDump();
  }  
}
