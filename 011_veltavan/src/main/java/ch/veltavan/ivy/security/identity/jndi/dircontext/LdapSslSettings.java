/*
 * Supplies the SSL client settings for LDAP connections from the global configuration, except that
 * whether insecure SSL is enabled comes from the LDAP security system configuration.
 */
package ch.veltavan.ivy.security.identity.jndi.dircontext;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.identity.jndi.JndiSecuritySystemConfig;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;

/**
 * The SSL client settings to be used for LDAP connections. The
 * <code>EnableInsecureSSL</code> property is taken from the security system configuration.
 */
public class LdapSslSettings extends SslClientSettings
{
  /**
   * Shared configuration, read once when the class is loaded and passed to every instance.
   */
  private static IConfiguration sslconfig =  IConfiguration.instance();
  private final JndiSecuritySystemConfig config;
  

  public LdapSslSettings(JndiSecuritySystemConfig config)
  {
    super(sslconfig);
    this.config = config;
  }
  
  public String getPropertyName(String property)
  {
    return CLIENT.append(property).unquoted();
  }
  
  @Override
  public String getPropertyValue(String property)
  {
    // The value is returned as the text true or false.
    if ("EnableInsecureSSL".equals(property))
    {
      return getEnableInsecureSslValue();
    }
    return super.getPropertyValue(property);
  }

  protected String getEnableInsecureSslValue()
  {
    return Boolean.toString(config.isEnableInsecureSsl());
  }
  
}
