/*
 * Describes the HTTP and HTTPS connector settings of the embedded Tomcat as plain Java fields,
 * which ConnectorSchemaContributor returns as the schema class. The outer class holds one entry
 * per connector. Both connector classes inherit the shared Tomcat attributes from
 * TomcatConnectorSchema and add their own Enabled and Port. HTTPS also carries keystore,
 * truststore and TLS settings, with its protocol list nested in SslHostConfigSchema. Annotations
 * supply the description, default and example values, and public field names are taken verbatim as
 * property names, so renaming or recasing a field changes the configuration key it describes.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;

public class ConnectorSchema {
     /**
      * Used by the HTTP and HTTPS entries below; it has to stay a compile-time constant because
      * annotation values accept nothing else.
      */
     private static final String CONNECTOR_DOC = "https://tomcat.apache.org/tomcat-9.0-doc/config/http.html";

     /**
      * The boxed connector types let either entry be left out, and every description in this class
      * ends with a [restart required] line.
      */
     @JsonPropertyDescription(CONNECTOR_DOC + "\n" + "[restart required]")
     public HTTPConnectorSchema HTTP;
     @JsonPropertyDescription(CONNECTOR_DOC + "\n" + "[restart required]")
     public HTTPSConnectorSchema HTTPS;

     /**
      * Holds the attributes both connectors share. Because it is a static nested class, it and its
      * subclasses can be instantiated without an outer ConnectorSchema. The boxed field types let
      * an unset attribute stay null instead of becoming 0 or false.
      */
     public static class TomcatConnectorSchema {
          /**
           * This is the only Long-typed attribute; the other numeric attributes here are Integer.
           */
          @JsonPropertyDescription("The maximum length of the operating system provided queue for incoming connection requests when maxConnections has been reached. \n[restart required]")
          @JsonProperty(defaultValue="100")
          public Long AcceptCount;
          /**
           * An empty default stands for no fixed address, so the connector listens on all local
           * addresses; the two examples are the IPv4 and IPv6 wildcard forms.
           */
          @JsonPropertyDescription("For servers with more than one IP address, this attribute specifies which address will be used for listening\n" + "on the specified port.\n" + "By default, the connector will listen all local addresses.\n" + "[restart required]")
          @Examples({"0.0.0.0", "::"})
          @JsonProperty(defaultValue="")
          public String Address;
          /**
           * The default is shown quoted, since in YAML a bare off may be read as a boolean rather
           * than as the string the connector expects.
           */
          @JsonPropertyDescription("The Connector may use HTTP/1.1 GZIP compression in an attempt to save server bandwidth.\n" + "[restart required]")
          @JsonProperty(defaultValue="'off'")
          @Examples({"on","off","force"})
          public String Compression;
          /**
           * The default covers HTML, XML, plain text, CSS, JavaScript and JSON.
           */
          @JsonPropertyDescription("The value is a comma separated list of MIME types for which HTTP compression may be used.\n" + "[restart required]")
          @JsonProperty(defaultValue="text/html,text/xml,text/plain,text/css,text/javascript,application/javascript,application/json,application/xml")
          public String CompressibleMimeType;
          /**
           * No default value is declared for this regular expression, nor for
           * RestrictedUserAgents.
           */
          @JsonPropertyDescription("The value is a regular expression (using java.util.regex) matching the user-agent header of HTTP clients\n" + "for which compression should not be used.\n" + "[restart required]")
          public String NoCompressionUserAgents;
          /**
           * -1 disables lingering, whereas a value such as 5 keeps a closed socket lingering for
           * up to 5 seconds.
           */
          @JsonPropertyDescription("The number of seconds during which the sockets used by this Connector will linger when they are closed. The default value is -1 which disables socket linger.\n" + "[restart required]")
          @JsonProperty(defaultValue="-1")
          public Integer ConnectionLinger;
          /**
           * The value is in milliseconds, so the default 60000 equals one minute.
           */
          @JsonPropertyDescription("The number of milliseconds this Connector will wait, after accepting a connection, for the request URI line to be presented.\n" + "[restart required]")
          @JsonProperty(defaultValue="60000")
          public Integer ConnectionTimeout;
          @JsonPropertyDescription("This flag allows the servlet container to use a different, usually longer connection timeout during data upload.\n" + "[restart required]")
          @JsonProperty(defaultValue="true")
          public Boolean DisableUploadTimeout;
          @JsonPropertyDescription("Set to true if you want calls to request.getRemoteHost() to perform DNS lookups in order to return the actual host name of the remote client.\n" + "Set to false to skip the DNS lookup and return the IP address in String form instead (thereby improving performance).\n" + "[restart required]")
          public Boolean EnableLookups;
          /**
           * 8192 bytes is 8 KiB, and this one value feeds both the request and the response header
           * limit.
           */
          @JsonPropertyDescription("Provides the default value for maxHttpRequestHeaderSize and maxHttpResponseHeaderSize.\n" + "[restart required]")
          @JsonProperty(defaultValue="8192")
          public Integer MaxHttpHeaderSize;
          /**
           * There are three regimes: 1 turns keep-alive and pipelining off, -1 removes the limit,
           * and the default 100 closes the connection after the hundredth request.
           */
          @JsonPropertyDescription("The maximum number of HTTP requests which can be pipelined until the connection is closed by the server.\n" + "Setting this attribute to 1 will disable HTTP/1.0 keep-alive, as well as HTTP/1.1 keep-alive and pipelining.\n" + "Setting this to -1 will allow an unlimited amount of pipelined or keep-alive HTTP requests.\n" + "[restart required]")
          @JsonProperty(defaultValue="100")
          public Integer MaxKeepAliveRequests;
          /**
           * A negative value means unlimited, so with the default -1 only MaxParameterCount limits
           * multipart form requests.
           */
          @JsonPropertyDescription("The maximum total number of parts permitted in a request where the\n" + "content type is multipart/form-data. This limit is in\n" + "addition to maxParameterCount. Requests that exceed this\n" + "limit will be rejected. A value of less than 0 means no limit. If not\n" + "specified, a default of -1 is used.\n" + "[restart required]")
          @JsonProperty(defaultValue="-1")
          public Integer MaxPartCount;
          @JsonPropertyDescription("The maximum number of parameters (GET plus POST) which will be automatically parsed by the container. 10000 by default\n" + "[restart required]")
          @JsonProperty(defaultValue="10000")
          public Integer MaxParameterCount;
          /**
           * 2097152 bytes is 2 × 1024 × 1024, which is 2 MiB of form-encoded POST body; any
           * negative value removes the limit.
           */
          @JsonPropertyDescription("The maximum size in bytes of the POST which will be handled by the container FORM URL parameter parsing.\n" + "The limit can be disabled by setting this attribute to a value less than zero.\n" + "[restart required]")
          @JsonProperty(defaultValue="2097152")
          public Integer MaxPostSize;
          /**
           * 4096 bytes is 4 KiB.
           */
          @JsonPropertyDescription("The maximum size in bytes of the request body which will be saved/buffered by\n" + "the container during FORM or CLIENT-CERT authentication or during HTTP/1.1 upgrade.\n" + "[restart required]")
          @JsonProperty(defaultValue="4096")
          public Integer MaxSavePostSize;
          /**
           * Together with MinSpareThreads this bounds the request thread pool. With the defaults,
           * it keeps at least 10 threads and grows to at most 200, so no more than 200 requests
           * are processed at once.
           */
          @JsonPropertyDescription("The maximum number of request processing threads to be created by this Connector, which therefore determines the maximum number of simultaneous requests that can be handled.\n" + "[restart required]")
          @JsonProperty(defaultValue="200")
          public Integer MaxThreads;
          @JsonPropertyDescription("The minimum number of threads always kept running. This includes both active and idle threads.\n" + "[restart required]")
          @JsonProperty(defaultValue="10")
          public Integer MinSpareThreads;
          /**
           * ProxyName and ProxyPort have no defaults, so unless they are set, getServerName() and
           * getServerPort() are not overridden.
           */
          @JsonPropertyDescription("If this Connector is being used in a proxy configuration, configure this attribute to specify the server name to be returned for calls to request.getServerName(). \n" + "[restart required]")
          public String ProxyName;
          @JsonPropertyDescription("If this Connector is being used in a proxy configuration, configure this attribute to specify the server port to be returned for calls to request.getServerPort(). \n" + "[restart required]")
          public Integer ProxyPort;
          /**
           * The default 8443 matches HTTPSConnectorSchema.Port, so when both defaults apply, a
           * redirect to SSL lands on the HTTPS connector.
           */
          @JsonPropertyDescription("If this Connector is supporting non-SSL requests, and a request is received for which a matching <security-constraint> requires SSL transport, Catalina will automatically redirect the request to the port number specified here. \n" + "[restart required]")
          @JsonProperty(defaultValue="8443")
          public Integer RedirectPort;
          @JsonPropertyDescription("Overrides the Server header for the http response.\n" + "If set, the value for this attribute overrides any Server header set by a web application.\n" + "If not set, any value specified by the application is used.\n" + "If the application does not specify a value then no Server header is set.\n" + "[restart required]")
          public String Server;
          @JsonPropertyDescription("If set to true, the TCP_NO_DELAY option will be set on the server socket, which improves performance under most circumstances.\n" + "[restart required]")
          @JsonProperty(defaultValue="true")
          public Boolean TcpNoDelay;
          /**
           * 5 equals Thread.NORM_PRIORITY in Java, and valid thread priorities run from 1 to 10.
           */
          @JsonPropertyDescription("The priority of the request processing threads within the JVM.\n" + "[restart required]")
          @JsonProperty(defaultValue="5")
          public Integer ThreadPriority;
          /**
           * This applies after %xx decoding, so under the default UTF-8 the byte pair %C3%A9
           * becomes a single character.
           */
          @JsonPropertyDescription("This specifies the character encoding used to decode the URI bytes, after %xx decoding the URL.\n" + "[restart required]")
          @JsonProperty(defaultValue="UTF-8")
          public String URIEncoding;
          @JsonPropertyDescription("This specifies if the encoding specified in contentType should be used for URI query parameters, instead of using the URIEncoding.\n" + "[restart required]")
          public Boolean UseBodyEncodingForURI;
          @JsonPropertyDescription("The value is a regular expression (using java.util.regex) matching the user-agent header of HTTP clients\n" + "for which HTTP/1.1 or HTTP/1.0 keep alive should not be used, even if the clients advertise support for these features.\n" + "[restart required]")
          public String RestrictedUserAgents;
          /**
           * AllowTrace, XpoweredBy and UseIPVHosts declare no default value, so the schema shows
           * none for them.
           */
          @JsonPropertyDescription("A boolean value which can be used to enable or disable the TRACE HTTP method. \n" + "[restart required]")
          public Boolean AllowTrace;
          @JsonPropertyDescription("Set this attribute to true to cause Tomcat to advertise support for the Servlet specification using the header recommended in the specification. \n" + "[restart required]")
          public Boolean XpoweredBy;
          @JsonPropertyDescription("Set this attribute to true to cause Tomcat to use the IP address that the request was received on to determine the Host to send the request to.\n" + "[restart required]")
          public Boolean UseIPVHosts;
     }

     @JsonPropertyOrder({"Enabled","Port"})
     public static class HTTPConnectorSchema extends TomcatConnectorSchema {
          @JsonPropertyDescription("Whether the HTTP connector is enabled.\n" + "[restart required]")
          @JsonProperty(defaultValue="true")
          public Boolean Enabled;
          @JsonPropertyDescription("The TCP port number on which this Connector will create a server socket and await incoming connections. \n" + "[restart required]")
          @JsonProperty(defaultValue="8080")
          public Integer Port;
     }

     /**
      * Uses the same Enabled and Port ordering as HTTPConnectorSchema and adds the TLS, keystore
      * and truststore settings that only this connector has.
      */
     @JsonPropertyOrder({"Enabled","Port"})
     public static class HTTPSConnectorSchema extends TomcatConnectorSchema {
          @JsonPropertyDescription("Whether the HTTPS connector is enabled.\n" + "[restart required]")
          @JsonProperty(defaultValue="false")
          public Boolean Enabled;
          @JsonPropertyDescription("The TCP port number on which this Connector will create a server socket and await incoming connections. \n" + "[restart required]")
          @JsonProperty(defaultValue="8443")
          public Integer Port;

          @JsonPropertyDescription("\n" + "[restart required]")
          @JsonProperty(defaultValue="NONE")
          public String ClientAuth;
          // SslProtocol names a single protocol, whereas SslHostConfig.Protocols takes a comma
          // separated list such as TLSv1.2,TLSv1.3 for a finer choice.
          @JsonPropertyDescription("The name of the protocol to support when communicating with clients.\n" + "If you need a fine granular selection of multiple protocols, use the 'SslHostConfig.Protocols' property.\n" + "[restart required]")
          @JsonProperty(defaultValue="TLS")
          @Examples({"TLS","TLSv1","TLSv1.1","TLSv1.2","TLSv1.3"})
          public String SslProtocol;
          // This field has no description or default annotation; its meaning is documented on the
          // nested SslHostConfigSchema.Protocols field.
          public SslHostConfigSchema SslHostConfig;
          @JsonPropertyDescription("\n" + "[restart required]")
          public String KeyAlias;
          // The password-valued entries KeyPass, KeystorePass and TruststorePass start their
          // description with a [password] marker line.
          @JsonPropertyDescription("[password]\n" + "[restart required]")
          public String KeyPass;
          // The default path is relative, and its .p12 ending matches the pkcs12 default of
          // KeystoreType.
          @JsonPropertyDescription("\n" + "[restart required]")
          @JsonProperty(defaultValue="configuration/keystore.p12")
          public String KeystoreFile;
          @JsonPropertyDescription("[password]\n" + "[restart required]")
          @JsonProperty(defaultValue="changeit")
          public String KeystorePass;
          @JsonPropertyDescription("\n" + "[restart required]")
          @JsonProperty(defaultValue="pkcs12")
          public String KeystoreType;
          // TruststoreFile has no default, and TruststoreType defaults to JKS rather than to the
          // keystore's pkcs12.
          @JsonPropertyDescription("\n" + "[restart required]")
          public String TruststoreFile;
          @JsonPropertyDescription("[password]\n" + "[restart required]")
          public String TruststorePass;
          @JsonPropertyDescription("\n" + "[restart required]")
          @JsonProperty(defaultValue="JKS")
          public String TruststoreType;
     }

     /**
      * This class is nested under HTTPS as SslHostConfig, so its one property is addressed as
      * SslHostConfig.Protocols, and all appears among its examples alongside the single protocol
      * names.
      */
     public static class SslHostConfigSchema {
          @JsonPropertyDescription("The names of the protocols to support when communicating with clients.\n" + "Multiple protocols can be enabled by separating them with a comma.\n" + "[restart required]")
          @JsonProperty(defaultValue="all")
          @Examples({"SSLv2Hello","SSLv3","TLSv1","TLSv1.1","TLSv1.2","TLSv1.3","all"})
          public String Protocols;
     }
}
