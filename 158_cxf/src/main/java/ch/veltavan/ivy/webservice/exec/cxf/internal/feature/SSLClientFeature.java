/*
 * Applies TLS settings to CXF clients that talk HTTPS over an HTTP conduit. It builds an SSL
 * config from the global client settings and the optional SSL.keyAlias property. One
 * TLSClientParameters per distinct config is reused through a static cache shared by all
 * instances. Clients on other conduits or on plain http targets are left untouched.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.feature;

import ch.veltavan.ivy.ssl.restricted.ISslConfig;
import ch.veltavan.ivy.ssl.restricted.IvySslContext;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;
import ch.veltavan.ivy.webservice.exec.WebServiceClientSslConfig;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeatureContext;
import ch.veltavan.util.net.SSLUtil;

import java.net.URI;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.Conduit;
import org.apache.cxf.transport.http.HTTPConduit;

public class SSLClientFeature implements WebServiceClientFeature {

  private static final String HTTPS = "https";
  private static final ConcurrentHashMap<String, TLSClientParameters> TLS_CACHE = new ConcurrentHashMap<>();
  
  @Override
  public void initialize(WebServiceClientFeatureContext context) {
    Client proxy = ClientProxy.getClient(context.getBindingProvider());
    Conduit conduit = proxy.getConduit();
    if (!(conduit instanceof HTTPConduit)) {
      return;
    }

    // URI.create throws IllegalArgumentException for an address that is not a valid URI. The
    // scheme check ignores case, so "HTTPS" also matches.
    URI target = URI.create(conduit.getTarget().getAddress().getValue());
    if (HTTPS.equalsIgnoreCase(target.getScheme())) {
      // This is null when the property is absent, and a non-String value throws
      // ClassCastException.
      String keyAlias = (String) context.getProperties().get("SSL.keyAlias");
      WebServiceClientSslConfig sslConfig = toSslConfig(keyAlias);
      TLSClientParameters tlsParams = getTlsParamsCached(sslConfig);
      ((HTTPConduit) conduit).setTlsClientParameters(tlsParams);
    }
  }

  private static TLSClientParameters getTlsParamsCached(WebServiceClientSslConfig sslConfig) {
    // The content dump is the cache key, so configs with equal content share one parameter object.
    // The mapping function ignores its key, uses the captured config, and runs once per new key.
    // Entries are kept for the life of the class.
    String dump = sslConfig.toContentDump();
    return TLS_CACHE.computeIfAbsent(dump, dmp -> createTlsParams(sslConfig));
  }

  private static WebServiceClientSslConfig toSslConfig(String keyAlias) {
    return new WebServiceClientSslConfig(SslClientSettings.instance(), keyAlias);
  }

  private static TLSClientParameters createTlsParams(ISslConfig sslConfig) {
    TLSClientParameters tlsClientParams = new TLSClientParameters();
    var ivyContext = new IvySslContext(sslConfig);
    tlsClientParams.setSSLSocketFactory(ivyContext.getSocketFactory());
    // The default hostname verifier is replaced only when insecure SSL is enabled in the settings.
    if (sslConfig.getSettings().isInsecureSSLEnabled()) {
      tlsClientParams.setHostnameVerifier(SSLUtil.INSECURE_HOSTNAME_VERIFIER);
    }
    return tlsClientParams;
  }
}
