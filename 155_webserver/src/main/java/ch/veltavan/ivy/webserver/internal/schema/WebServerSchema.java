/*
 * Describes the web server configuration section as a tree of public fields. A JSON schema
 * generator reads the Jackson and schema annotations on these fields for key names, defaults,
 * descriptions and examples. The nested classes cover the PrimeFaces content security policy
 * settings and the HTTP response headers. Field names, or JsonProperty values where given, are the
 * configuration keys that ContentSecurityPolicySetup and GenericHttpFilterSetup read under
 * WebServer, so renaming one changes which key those classes find.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.Examples;

public class WebServerSchema {

  @JsonProperty(defaultValue = "")
  @JsonPropertyDescription("Name of the Ivy servlet context. Use a simple name without any special characters.\n[restart required]")
  @Examples({"ivy", "workflow"})
  public String IvyContextName;

  /**
   * Read by ContentSecurityPolicySetup under the key path WebServer.PrimeFaces.
   */
  public PrimeFacesSchema PrimeFaces;

  @JsonPropertyDescription("HTTP Headers that are added to a server response.\n[restart required]")
  public HttpHeadersSchema HttpHeaders;

  public static class PrimeFacesSchema {

    @JsonPropertyDescription("https://primefaces.github.io/primefaces/13_0_0/#/core/contentsecuritypolicy?id=content-security-policy\n[restart required]")
    public ContentSecurityPolicySchema ContentSecurityPolicy;
  }

  public static class ContentSecurityPolicySchema {

    /**
     * A String rather than a boolean because "reportOnly" is a third allowed value;
     * ContentSecurityPolicySetup passes it verbatim as primefaces.CSP.
     */
    @JsonProperty(defaultValue = "false")
    @Examples({"false", "true", "reportOnly"})
    public String Enabled;

    @Examples("object-src 'none'; base-uri 'none'; frame-ancestors 'self'; worker-src 'self' blob:; script-src 'strict-dynamic'")
    public String Policy;

    /**
     * Has no default or example; forwarded as primefaces.CSP_REPORT_ONLY_POLICY.
     */
    public String ReportOnlyPolicy;
  }
  
  /**
   * Additional properties are allowed, so header names beyond those listed still validate;
   * GenericHttpFilterSetup forwards every non-blank entry of this map to its header filter.
   */
  @AdditionalProperties(true)
  public static class HttpHeadersSchema {
    /**
     * The JsonProperty value supplies the literal header name as the key, because a hyphenated
     * name cannot be a Java identifier.
     */
    @JsonProperty(value = "Strict-Transport-Security")
    @JsonPropertyDescription("https://developer.mozilla.org/en-US/docs/Web/HTTP/Reference/Headers/Strict-Transport-Security\n[restart required]")
    @Examples("max-age=63072000")
    public String StrictTransportSecurity;

    /**
     * In dev mode GenericHttpFilterSetup drops this header, even though it has a default.
     */
    @JsonProperty(value = "X-Frame-Options", defaultValue = "SAMEORIGIN")
    @JsonPropertyDescription("https://developer.mozilla.org/en-US/docs/Web/HTTP/Reference/Headers/X-Frame-Options\n[restart required]")
    @Examples({"DENY", "SAMEORIGIN"})
    public String XFrameOptions;

    @JsonProperty(value = "X-Content-Type-Options", defaultValue = "nosniff")
    @JsonPropertyDescription("https://developer.mozilla.org/en-US/docs/Web/HTTP/Reference/Headers/X-Content-Type-Options\n[restart required]")
    @Examples({"nosniff"})
    public String XContentTypeOptions;

    @JsonProperty(value = "Referrer-Policy", defaultValue = "strict-origin-when-cross-origin")
    @JsonPropertyDescription("https://developer.mozilla.org/en-US/docs/Web/HTTP/Reference/Headers/Referrer-Policy\n[restart required]")
    @Examples({"no-referrer", "no-referrer-when-downgrade", "origin", "origin-when-cross-origin",
      "same-origin", "strict-origin", "strict-origin-when-cross-origin", "unsafe-url"})
    public String ReferrerPolicy;

    @JsonProperty(value = "Cross-Origin-Opener-Policy")
    @JsonPropertyDescription("https://developer.mozilla.org/en-US/docs/Web/HTTP/Reference/Headers/Cross-Origin-Opener-Policy\n[restart required]")
    @Examples({"unsafe-none", "same-origin-allow-popups", "same-origin", "noopener-allow-popups"})
    public String CrossOriginOpenerPolicy;

    @JsonProperty(value = "Cross-Origin-Embedder-Policy")
    @JsonPropertyDescription("https://developer.mozilla.org/en-US/docs/Web/HTTP/Reference/Headers/Cross-Origin-Embedder-Policy\n[restart required]")
    @Examples({"unsafe-none", "require-corp", "credentialless"})
    public String CrossOriginEmbedderPolicy;

    @JsonProperty(value = "Cross-Origin-Resource-Policy")
    @JsonPropertyDescription("https://developer.mozilla.org/en-US/docs/Web/HTTP/Reference/Headers/Cross-Origin-Resource-Policy\n[restart required]")
    @Examples({"same-site", "same-origin", "cross-origin"})
    public String CrossOriginResourcePolicy;
  }

}
