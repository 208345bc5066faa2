/*
 * Builds the list of known client properties offered in the Properties schema by merging six
 * private contributors: security, proxy, transport, logging, cache and XML. Each contributor
 * returns a fixed list of Prop entries with a type and description, plus examples and a default
 * value where given. contribute flattens them in the order they are listed, so security keys come
 * first and XML keys last. No state is kept between calls; each call creates fresh contributors
 * and lists.
 */
package ch.veltavan.ivy.webservice.datamodel.io.schema;

import io.github.axonivy.json.schema.annotations.PropertyContributor;

import java.util.List;

public class WsProperties implements PropertyContributor {

  @Override
  public List<Prop> contribute() {
    // The order here decides the order of keys in the merged result, and a contributor left out of
    // this list never reaches the schema.
    List<PropertyContributor> contribs = List.of(
      new SecurityProperties()
      , new ProxyProperties()
      , new TransportProps()
      , new LoggingProps()
      , new CacheProps()
      , new XmlProps()
    );

    // Flattens each contributor's list into one unmodifiable list; duplicate names across
    // contributors are neither merged nor checked here.
    return contribs.stream().flatMap(c -> c.contribute().stream()).toList();
  }

  /**
   * Each nested contributor is private and is only reached through WsProperties.contribute.
   */
  private static class SecurityProperties implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      // Authentication keys: NTLM.challenge is the only boolean here and defaults to true, while
      // the rest are strings without defaults.
      return List.of(
        Prop.string("username")
          .description("The username used to authenticate on the remote web service")
        , Prop.string("password")
          .description("The password used to authenticate on the remote web service")
        , Prop.bool("NTLM.challenge")
          .description("Whether to authenticate via NTLM by responding to auth-challenges. Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature")
          .defaultValue(true)
        , Prop.string("NTLM.domain")
          .description("The Active Directory Domain to authenticate against (optional). Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature")
        , Prop.string("NTLM.workstation")
          .description("The workstation (host) of the computer originating the request (optional). Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature")
        , Prop.string("SSL.keyAlias")
          .description("The keystore key alias to use if the SSL connection to the web service is configured to use client authentication.")
        , Prop.string("session.handlingMode")
          .description("Defines how the session should be reused."
            + "OFF: No session handling is used."
            + "APPLICATION: Whenever the same service is invoked within an application, the existing session will be reused. In fact the cookies will be restored.")
          .examples(List.of("OFF", "APPLICATION"))
        );
    }
  }

  private static class ProxyProperties implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      // Proxy keys: proxy.port is typed as an integer while all the others are strings, and none
      // has a default.
      return List.of(
        Prop.string("proxy.host")
          .description("The name of the proxy server. Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature")
        , Prop.integer("proxy.port")
          .description("The port number of the proxy server"
            + "Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature")
        , Prop.string("proxy.nonProxyHosts")
          .description("A list of hosts that should be reached directly, not going through the proxy."
            + "It is a list of patterns seperated by \"|\". The patterns may start or end with a '*' for wildcards."
            + "Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature")
        , Prop.string("proxy.auth.scheme")
          .description("The name of the autentication scheme used for the proxy server. Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature")
          .examples(List.of("basic", "digest"))
        , Prop.string("proxy.auth.username")
          .description("The user name used to authenticate against the proxy server. Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature")
        , Prop.string("proxy.auth.password")
          .description("The password used to authenticate against the proxy server. Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature")
        );
    }
  }

  /**
   * Transport keys: one boolean and two integers, each with a default.
   */
  private static class TransportProps implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      // Timeouts are in milliseconds, so the defaults are 30 seconds to connect and 60 seconds to
      // receive.
      return List.of(
        Prop.bool("use.async.http.conduit")
          .description("Whether to use the 'org.apache.http.nio.client.HttpAsyncClient' or not. "
            + "Otherwise 'java.net.HttpURLConnection' will be used. ")
          .defaultValue(Boolean.TRUE)
        , Prop.integer("javax.xml.ws.client.connectionTimeout")
          .description("Specifies the amount of time, in milliseconds, that the consumer will attempt to establish a "
            + "connection before it times out.")
          .defaultValue(30_000)
        , Prop.integer("javax.xml.ws.client.receiveTimeout")
          .description("Specifies the amount of time, in milliseconds, that the consumer will wait for a response "
            + "before it times out. ")
          .defaultValue(60_000)
        );
    }
  }

  private static class LoggingProps implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      // The description embeds Integer.MAX_VALUE through string concatenation, and the default 48
      // * 1024 evaluates to 49152 characters.
      return List.of(
        Prop.integer("log.limit")
          .description("Defines the maximum recorded characters, when logging input and output payloads."
            + "Values should not exceed " + Integer.MAX_VALUE)
          .defaultValue(48 * 1024) // 48K
        );
    }
  }

  private static class CacheProps implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      // A single boolean key, true by default.
      return List.of(
        Prop.bool("endpoint.cache")
          .description("Caching used webservice endpoints is a performance improvement. "
            + "However, if you need unique feature instances you may disable this cache.")
          .defaultValue(true)
      );
    }
  }

  private static class XmlProps implements PropertyContributor {

    @Override
    public List<Prop> contribute() {
      // policy.disabled has an example but no default. schema-validation-enabled is a string
      // rather than a boolean, so its examples mix true and false with direction names, and it
      // defaults to NONE.
      return List.of(Prop.string("policy.disabled")
            .description("A comma-separated list of policies to be disabled. "
              + "A policy definition has the form 'namespaceURI:policy'. "
              + "Used by the ch.veltavan.ivy.webservice.exec.cxf.feature.policy.IgnorePolicyFeature")
            .examples(List.of("http://schemas.xmlsoap.org/ws/2005/07/securitypolicy:SupportingTokens"))
          , Prop.string("schema-validation-enabled")
            .description("Xml schema validation of SOAP requests and responses")
            .examples(List.of("true", "false", "IN", "REQUEST", "OUT", "RESPONSE", "BOTH", "NONE"))
            .defaultValue("NONE")
          );
    }
  }
}
