/*
 * Builds a Jersey client for engine connection tests from the global SSL client settings, applying
 * their insecure-SSL flag as well as an SSL context derived from them.
 */
package ch.veltavan.ivy.ssl.restricted;

import ch.veltavan.ivy.jersey.client.JerseyClientBuilder;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;

public class SslConnectionTesterClient
{

  public static Client createClient()
  {
    SslClientSettings instance = SslClientSettings.instance();
    return JerseyClientBuilder.create("Engine connection Test")
            .sslContext(createSSLContext(instance))
            .insecureSsl(instance.isInsecureSSLEnabled()).toClient();
  }

  private static SSLContext createSSLContext(SslClientSettings instance)
  {
    // A false flag and an empty alias make this config ask for no key.
    var sslConfig = new SslConfig(false, "", instance);
    var ivySslContext = new IvySslContext(sslConfig);
    return ivySslContext.getSSLContext();
  }

}
