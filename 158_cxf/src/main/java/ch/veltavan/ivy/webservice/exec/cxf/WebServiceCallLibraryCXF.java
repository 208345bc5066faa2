/*
 * Offers Apache CXF as a web service call library. It reports its identifier, supported
 * authentication modes, default feature class names and property descriptions, builds a
 * WebServiceClientCXF per client config, and starts and stops the session cache taken from the
 * global injector. The mode list, property map and feature list are static, built once at class
 * load and shared by all instances.
 */
package ch.veltavan.ivy.webservice.exec.cxf;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.webservice.exec.AuthenticationMode;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibrary;
import ch.veltavan.ivy.webservice.exec.WebServiceClient;
import ch.veltavan.ivy.webservice.exec.WebServiceClientConfig;
import ch.veltavan.ivy.webservice.exec.cxf.feature.HttpBasicAuthenticationFeature;
import ch.veltavan.ivy.webservice.exec.cxf.feature.HttpDigestAuthenticationFeature;
import ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature;
import ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature;
import ch.veltavan.ivy.webservice.exec.cxf.feature.WSSecurityAuthenticationFeature;
import ch.veltavan.ivy.webservice.exec.cxf.feature.policy.IgnoreAllPoliciesFeature;
import ch.veltavan.ivy.webservice.exec.cxf.feature.policy.IgnorePolicyFeature;
import ch.veltavan.ivy.webservice.exec.cxf.internal.WebServiceSessionCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class WebServiceCallLibraryCXF implements WebServiceCallLibrary {

  public static final String ID = "CXF";
  /**
   * Must stay above PROPERTIES, because CxfProperties.read() reads this list to build the
   * authentication descriptions; in the reverse order it would still be null there.
   */
  static final List<AuthenticationMode> SUPPORTED_AUTHENTICATION_MODES = initAuthenticationModes();
  private static final Map<String, String> PROPERTIES = CxfProperties.read();
  private static final List<String> FEATURES = initDefaultFeatures();

  public WebServiceCallLibraryCXF() {}

  @Override
  public String getIdentifier() {
    return ID;
  }

  @Override
  public String getName() {
    return "Apache CXF";
  }

  @Override
  public String getDescription() {
    return "Use Apache CXF for WebService client calls.";
  }

  @Override
  public WebServiceClient createWebServiceClient(WebServiceClientConfig clientConfig) {
    try {
      // Any checked or unchecked failure from class loading or service creation is rethrown
      // unchecked, keeping the cause.
      return new WebServiceClientCXF(clientConfig);
    } catch (Exception ex) {
      throw new RuntimeException("Failed to create CXF client", ex);
    }
  }

  @Override
  public List<AuthenticationMode> getAuthenticationModes() {
    // The wrapper blocks callers from setting elements of the list returned by Arrays.asList.
    return Collections.unmodifiableList(SUPPORTED_AUTHENTICATION_MODES);
  }

  @Override
  public Set<String> getPropertyNames() {
    return PROPERTIES.keySet();
  }

  @Override
  public List<String> getDefaultFeatureClassNames() {
    return FEATURES;
  }

  @Override
  public String getPropertyDescription(String propertyName) {
    // Returns null for a name that is not a key.
    return PROPERTIES.get(propertyName);
  }

  @Override
  public void start() {
    // The cache is looked up from the injector on each start and stop rather than kept in a field.
    getCache().start();
  }

  @Override
  public void stop() {
    getCache().stop();
  }

  /**
   * Webservice session cache of outgoing webservice calls.
   */
  public static WebServiceSessionCache getCache() {
    return DiCore.getGlobalInjector().getInstance(WebServiceSessionCache.class);
  }

  private static List<AuthenticationMode> initAuthenticationModes() {
    AuthenticationMode basic = new AuthenticationMode(HttpBasicAuthenticationFeature.class, "HTTP Basic", "HTTP Basic Authentication");
    AuthenticationMode digest = new AuthenticationMode(HttpDigestAuthenticationFeature.class, "HTTP Digest", "HTTP Digest Authentication");
    AuthenticationMode ntlm = new AuthenticationMode(NTLMAuthenticationFeature.class, "NTLM", "Windows NTLM Authentication");
    AuthenticationMode wsSecurity = new AuthenticationMode(WSSecurityAuthenticationFeature.class, "WS Security", "WS Security Authentication (UsernameToken)");
    // This order also sets the order of the list items in the username and password descriptions.
    return Arrays.asList(basic, digest, ntlm, wsSecurity);
  }

  private static List<String> initDefaultFeatures() {
    // Default features are the four authentication features plus the proxy feature and the two
    // policy features, given as fully qualified names. WebServiceClientCXF instantiates them by
    // name.
    return Arrays.asList(HttpBasicAuthenticationFeature.class,
                         HttpDigestAuthenticationFeature.class,
                         NTLMAuthenticationFeature.class,
                         WSSecurityAuthenticationFeature.class,
                         ProxyFeature.class,
                         IgnoreAllPoliciesFeature.class,
                         IgnorePolicyFeature.class)
            .stream()
            .map(Class::getName)
            .collect(Collectors.toList());
  }
}
