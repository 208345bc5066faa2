/*
 * Supplies the property keys, types, descriptions, examples and defaults that
 * WebServiceClientPropertiesSchema offers for a client's Properties map. The top-level
 * contribute() builds six private group contributors and concatenates their lists in a fixed
 * order: security, proxy, transport, logging, cache, XML. That gives 20 entries in all. Each group
 * holds no state and builds a new list on every call, so nothing is shared between calls. The
 * values here only describe the schema; this code applies none of them to a client.
 */
package ch.veltavan.ivy.webservice.datamodel.io.schema.impl;

import io.github.axonivy.json.schema.annotations.PropertyContributor;

import java.util.List;

@SuppressWarnings("restriction")
public class WsProperties implements PropertyContributor {

  @Override
  public List<Prop> contribute() {
    // The order of this list fixes the order of the merged result. A new group must be added here,
    // or its properties never appear in the schema.
    List<PropertyContributor> contribs = List.of(
            new SecurityProperties(),
            new ProxyProperties(),
            new TransportProps(),
            new LoggingProps(),
            new CacheProps(),
            new XmlProps());
    // flatMap joins each group's list in turn, for example the 7 security entries followed by the
    // 6 proxy entries. Stream.toList returns an unmodifiable list, so callers cannot append to it.
    return contribs.stream().flatMap(c->c.contribute().stream()).toList();
  }

  /**
   * Authentication keys: the plain credentials, the NTLM challenge settings (challenge defaults to
   * true), the SSL client-auth key alias, and the session reuse mode, whose examples list its two
   * named modes.
   */
  private static class SecurityProperties implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      // List.of returns an immutable list. Each Prop is built by a typed factory (string, bool or
      // integer) and then given a description and, where set, a default and examples.
      return List.of(
              Prop.string("username")
                      .description("The username used to authenticate on the remote web service"),
              Prop.string("password")
                      .description("The password used to authenticate on the remote web service"),
              Prop.bool("NTLM.challenge")
                      .description("Whether to authenticate via NTLM by responding to auth-challenges (deprecated). Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature")
                      .defaultValue(true),
              Prop.string("NTLM.domain")
                      .description("The Active Directory Domain to authenticate against (optional, deprecated). Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature"),
              Prop.string("NTLM.workstation")
                      .description("The workstation (host) of the computer originating the request (optional, deprecated). Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature"),
              Prop.string("SSL.keyAlias")
                      .description("The keystore key alias to use if the SSL connection to the web service is configured to use client authentication."),
              Prop.string("session.handlingMode")
                      .description("Defines how the session should be reused."
                              + "OFF: No session handling is used."
                              + "APPLICATION: Whenever the same service is invoked within an application, the existing session will be reused. In fact the cookies will be restored.")
                      .examples(List.of("OFF", "APPLICATION"))
      );
    }
  }

  /**
   * Proxy settings whose descriptions name the ProxyFeature, also listed in
   * AppWsClientsSchema.Feature.PROXY. Only the port is typed as an integer; the rest are strings,
   * including the '|'-separated nonProxyHosts pattern list.
   */
  private static class ProxyProperties implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      return List.of(
              Prop.string("proxy.host")
                      .description("The name of the proxy server. Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature"),
              Prop.integer("proxy.port")
                      .description("The port number of the proxy server" + "Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature"),
              Prop.string("proxy.nonProxyHosts")
                      .description("A list of hosts that should be reached directly, not going through the proxy."
                              + "It is a list of patterns seperated by \"|\". The patterns may start or end with a '*' for wildcards."
                              + "Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature"),
              Prop.string("proxy.auth.scheme")
                      .description("The name of the autentication scheme used for the proxy server. Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature")
                      .examples(List.of("basic", "digest")),
              Prop.string("proxy.auth.username")
                      .description("The user name used to authenticate against the proxy server. Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature"),
              Prop.string("proxy.auth.password")
                      .description("The password used to authenticate against the proxy server. Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature")
      );
    }
  }

  /**
   * Transport keys. The timeout defaults are in milliseconds: 30000 is 30 seconds to connect and
   * 60000 is one minute to wait for a response.
   */
  private static class TransportProps implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      return List.of(
              Prop.bool("use.async.http.conduit")
                      .description("Whether to use the 'org.apache.hc.client5.http.async.HttpAsyncClient' or not. Otherwise 'java.net.HttpURLConnection' will be used. ")
                      .defaultValue(true),
              Prop.integer("jakarta.xml.ws.client.connectionTimeout")
                      .description("Specifies the amount of time, in milliseconds, that the consumer will attempt to establish a connection before it times out.")
                      .defaultValue(30000),
              Prop.integer("jakarta.xml.ws.client.receiveTimeout")
                      .description("Specifies the amount of time, in milliseconds, that the consumer will wait for a response before it times out. ")
                      .defaultValue(60000)
      );
    }
  }

  /**
   * The default payload log limit is 48 * 1024 = 49152 characters. The key is typed as an integer,
   * whose largest value is 2147483647, the bound quoted in the description.
   */
  private static class LoggingProps implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      return List.of(
              Prop.integer("log.limit")
                      .description("Defines the maximum recorded characters, when logging input and output payloads."
                              + "Values should not exceed 2147483647")
                      .defaultValue(48 * 1024)
      );
    }
  }

  /**
   * A single boolean switch for reusing endpoint instances, defaulting to true.
   */
  private static class CacheProps implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      return List.of(
              Prop.bool("endpoint.cache")
                      .description("Caching used webservice endpoints is a performance improvement."
                              + " However, if you need unique feature instances you may disable this cache.")
                      .defaultValue(true)
      );
    }
  }

  /**
   * XML handling keys. schema-validation-enabled is typed as a string, not a boolean, so that both
   * 'true'/'false' and direction names such as IN or BOTH fit; its default is NONE.
   */
  private static class XmlProps implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      return List.of(
              Prop.string("policy.disabled")
                      .description("A comma-separated list of policies to be disabled. A policy definition has the form 'namespaceURI:policy'."
                              + " Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.policy.IgnorePolicyFeature")
                      .examples(List.of("http://schemas.xmlsoap.org/ws/2005/07/securitypolicy:SupportingTokens")),
              Prop.string("schema-validation-enabled")
                      .description("Xml schema validation of SOAP requests and responses")
                      .examples(List.of("true", "false", "IN", "REQUEST", "OUT", "RESPONSE", "BOTH", "NONE"))
                      .defaultValue("NONE")
      );
    }
  }
}
