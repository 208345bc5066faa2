/*
 * Builds the map from each supported client property name to an HTML description, which
 * WebServiceCallLibraryCXF loads once into a static field and serves by name. read() first puts
 * the core entries, then merges the authentication, proxy, timeout and logging groups, then adds
 * the validation, policy and cache entries. Several descriptions embed feature class names, the
 * session handling mode names, a logging default or the list of supported authentication modes, so
 * their text follows those classes.
 */
package ch.veltavan.ivy.webservice.exec.cxf;

import ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature;
import ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature;
import ch.veltavan.ivy.webservice.exec.cxf.feature.policy.IgnorePolicyFeature;
import ch.veltavan.ivy.webservice.exec.cxf.internal.SessionHandling;
import ch.veltavan.ivy.webservice.exec.cxf.internal.feature.LoggingFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Provides the names and descriptions of the supported webservice client properties.
 */
class CxfProperties {

  /**
   * Reads all properties with descriptions
   * @return map of property name as key and description as value
   */
  static Map<String, String> read() {
    // All keys in this method and its groups are distinct, so no put or putAll overwrites another.
    // Because this is a HashMap, the key set handed out by getPropertyNames has no defined
    // iteration order.
    Map<String, String> props = new HashMap<>();

    // Uses the same key that CxfClientBus sets to TRUE on the shared client bus, which is what the
    // stated default describes.
    props.put("use.async.http.conduit", "Whether to use the <code>org.apache.http.nio.client.HttpAsyncClient</code> or not."+
            " Otherwise <code>java.net.HttpURLConnection</code> will be used."+
            " <p>Default is set to <code>true</code>.</p>");

    props.put("SSL.keyAlias","The keystore key alias to use if the SSL connection to the web service is configured to use client authentication."+
            " <p>As default no keystore key alias is definied.</p>");

    // The mode names come from SessionHandling.getName(), so renaming a mode changes this text
    // without touching the string.
    props.put("session.handlingMode", "Defines how the session should be reused: "+
            "<ul><li><b>"+SessionHandling.OFF.getName()+"</b>: No session handling is used. (default)</li>"+
            "<li><b>"+SessionHandling.APPLICATION.getName()+"</b>: Whenever the same service is invoked within an application,"+
            " the existing session will be reused. In fact the cookies will be restored. </ul>");

    // The groups come from Map.of, which rejects duplicate keys and null values. Any such mistake
    // therefore throws while this runs, during class initialization of WebServiceCallLibraryCXF.
    props.putAll(authProps());
    props.putAll(proxyProps());
    props.putAll(timeoutProps());
    props.putAll(loggingProps());

    props.put("schema-validation-enabled",
            "<p>Enables xml schema validation of SOAP requests and responses.</p>"+
            "<p>Possible values are: <code>true</code>, <code>false</code>,"+
            "<code>IN</code>, <code>REQUEST</code>, <code>OUT</code>, <code>RESPONSE</code>, <code>BOTH</code>, <code>NONE</code>.</p>"+
            "<p>Default is set to <code>NONE</code>.</p>");

    props.put("policy.disabled" , "A comma-separated list of policies to be disabled. "+
            "A policy definition has the form 'namespaceURI:policy'.<br>"+
            "E.g. http://schemas.xmlsoap.org/ws/2005/07/securitypolicy:SupportingTokens" +
            "<p>Used by the "+IgnorePolicyFeature.class.getName()+".</p>");

    props.put("endpoint.cache",
            "<p>Whether to use cached endpoints or not.</p>"+
            "<p>Caching used webservice endpoints is a performance improvement.<br/>" +
            "However, if you need unique feature instances you may disable this cache by setting the value to <code>false</code>.</p>"+
            "<p>Default is set to <code>true</code></p>");

    return props;
  }

  private static Map<String, String> authProps() {
    String authFeaturesScope = "<p>Requires one of the well known authentication features to be active: "+
    authFeaturesHtmlList()+"</p>";
    // Map.of takes at most ten pairs; this group has five and the proxy group six, so a group that
    // grows past ten needs Map.ofEntries.
    return Map.of(
            "username", "The username used to authenticate on the remote web service. "+authFeaturesScope,
            "password", "The password used to authenticate on the remote web service. "+authFeaturesScope,

            "NTLM.domain", "The Active Directory Domain to authenticate against (optional). "+
            "<p>Used by the "+NTLMAuthenticationFeature.class.getName()+".</p>",

            "NTLM.workstation", "The workstation (host) of the computer originating the request (optional). "+
            "<p>Used by the "+NTLMAuthenticationFeature.class.getName()+".</p>",

            "NTLM.challenge", "Whether to authenticate via NTLM by responding to auth-challenges (default=true)."+
            "<br/>Or by eagerly sending the Authentication HTTP-Header."+
            "<p>Used by the "+NTLMAuthenticationFeature.class.getName()+".</p>"
                  );
  }

  /**
   * With the four modes in their list order this yields
   * "<ul><li>HttpBasicAuthenticationFeature</li><li>HttpDigestAuthenticationFeature</li><li>NTLMAuthenticationFeature</li><li>WSSecurityAuthenticationFeature</li></ul>".
   * An empty list would give "<ul><li></li></ul>", because joining still adds its prefix and
   * suffix.
   */
  private static String authFeaturesHtmlList() {
    // Reads a static list of WebServiceCallLibraryCXF while that class may still be initializing,
    // so the list must be assigned before the field that calls read().
    return WebServiceCallLibraryCXF.SUPPORTED_AUTHENTICATION_MODES.stream()
            .map(mode -> mode.getFeatureClass().getSimpleName())
            .collect(Collectors.joining("</li><li>", "<ul><li>", "</li></ul>"));
  }

  private static Map<String, String> proxyProps() {
    return Map.of(
            "proxy.host", "The name of the proxy server to be used. "+
                    "<p>Used by the "+ProxyFeature.class.getName()+".</p>",
                    "proxy.port", "The port number of the proxy server to be used."+
                            "<p>Used by the "+ProxyFeature.class.getName()+".</p>",
                            "proxy.nonProxyHosts", "A list of hosts that should be reached directly, not going through the proxy."+
                                    "<br>It is a list of patterns seperated by \"|\". The patterns may start or end with a '*' for wildcards."+
                                    "<p>Used by the "+ProxyFeature.class.getName()+".</p>",
                                    "proxy.auth.scheme", "The name of the autentication scheme used for the proxy server (basic or digest)."+
                                            "<p>Used by the "+ProxyFeature.class.getName()+".</p>",
                                            "proxy.auth.username", "The user name used to authenticate against the proxy server."+
                                                    "<p>Used by the "+ProxyFeature.class.getName()+".</p>",
                                                    "proxy.auth.password", "The password used to authenticate against the proxy server."+
                                                            "<p>Used by the "+ProxyFeature.class.getName()+".</p>"
                  );
  }

  private static Map<String, String> timeoutProps() {
    return Map.of(
            "javax.xml.ws.client.connectionTimeout", "<p>Specifies the amount of time, in milliseconds, that the consumer will attempt to establish a connection before it times out."+
                    "<code>0</code> is infinite.</p> <p>Default is set to <code>30000</code> (30 s).</p>",
                    "javax.xml.ws.client.receiveTimeout", "<p>Specifies the amount of time, in milliseconds, that the consumer will wait for a response before it times out. "+
                            "<code>0</code> is infinite.</p> <p>Default is set to <code>60000</code> (1 min).</p>"
                  );
  }

  /**
   * LoggingFeature.Default.LIMIT is concatenated once, when the map is built, so the text shows
   * the constant's value at that time.
   */
  private static Map<String, String> loggingProps() {
    return Map.of("log.limit",
            "Defines the maximum recorded characters, when logging input and output payloads."+
                    "<p>Values should be of type Integer and not exceeding 2147483647.</p>"+
                    "<p>Default is set to <code>"+LoggingFeature.Default.LIMIT+"</code></p>"
                  );
  }
}
