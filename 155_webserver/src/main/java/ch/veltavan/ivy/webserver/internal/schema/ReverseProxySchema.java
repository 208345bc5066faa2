/*
 * Describes the ReverseProxy.HttpHeaders configuration, which holds the names of the forwarding
 * headers and the value that marks HTTPS. ReverseProxySetup reads each field by its exact name
 * under that key and hands the value to RemoteIpFilter. A renamed field would therefore no longer
 * match the key the setup reads.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.Examples;

/**
 * Representation of the config-schema.
 */
public class ReverseProxySchema
{
  @JsonPropertyDescription("HTTP headers which are interpreted by the Axon Ivy Engine"
          + " to generate the correct URLs for links and redirects.\n[restart required]")
  public HttpHeaders HttpHeaders;

  public class HttpHeaders
  {
    /**
     * The defaults follow the common X-Forwarded-* header names, so a proxy that sends other names
     * needs these set.
     */
    @JsonProperty(defaultValue="X-Forwarded-For")
    @JsonPropertyDescription("Name of the HTTP Header for identifying the originating IP address of a client connecting to the reverse proxy server.\n" + 
        "https://developer.mozilla.org/en-US/docs/Web/HTTP/Headers/X-Forwarded-For")
    @Examples({"X-Forwarded-For"})
    public String ForwardedFor;
    
    /**
     * This is passed to RemoteIpFilter as protocolHeader, and RemoteIpFilter compares its value
     * with ForwardedProtocolHttps to recognise HTTPS requests.
     */
    @JsonProperty(defaultValue="X-Forwarded-Proto")
    @JsonPropertyDescription("Name of the HTTP header for identifying the protocol used between the client and the reverse proxy server.\n" + 
        "https://developer.mozilla.org/en-US/docs/Web/HTTP/Headers/X-Forwarded-Proto")
    @Examples({"X-Forwarded-Proto","X-Forwarded-Ssl","X-Forwarded-Protocol","Front-End-Https","X-Url-Scheme"})
    public String ForwardedProtocol;
    
    /**
     * The example on is quoted because a bare on may be read as a boolean in YAML.
     */
    @JsonProperty(defaultValue="https")
    @JsonPropertyDescription("Value of the 'ForwardedProtocol' header to indicate that it is an HTTPS request.\n" + 
        "https://developer.mozilla.org/en-US/docs/Web/HTTP/Headers/X-Forwarded-Proto")
    @Examples({"https","\"on\""})
    public String ForwardedProtocolHttps;
    
    @JsonProperty(defaultValue="X-Forwarded-Host")
    @JsonPropertyDescription("Name of the HTTP header for identifying the original host requested by the client. Not needed if the reverse proxy preserves the original host in the 'Host' HTTP Header.\n" + 
        "https://developer.mozilla.org/en-US/docs/Web/HTTP/Headers/X-Forwarded-Host")
    @Examples({"X-Forwarded-Host"})
    public String ForwardedHost;
    
    /**
     * This value becomes RemoteIpFilter's portHeader parameter.
     */
    @JsonProperty(defaultValue="X-Forwarded-Port")
    @JsonPropertyDescription("Name of the HTTP header used to represent the port number used by the client for the request. Not needed if your reverse proxy uses standard ports (80, 443). Only in charge when the HTTP Header of 'ForwardedProtocol' is also set on request.")
    @Examples({"X-Forwarded-Port"})
    public String ForwardedPort;
  }
}
