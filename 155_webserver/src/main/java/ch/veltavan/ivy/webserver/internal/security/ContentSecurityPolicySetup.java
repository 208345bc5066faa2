/*
 * Turns content security policy settings into PrimeFaces application parameters. configure copies
 * three values from the WebServer.PrimeFaces.ContentSecurityPolicy configuration. configureIvy
 * instead sets a fixed policy and leaves out frame-ancestors in dev mode. Both write the
 * primefaces.CSP and primefaces.CSP_POLICY keys on the given configurator.
 */
package ch.veltavan.ivy.webserver.internal.security;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;

public class ContentSecurityPolicySetup {

  /**
   * Resolves to the key path WebServer.PrimeFaces.
   */
  private static final ConfigKey SECURITY_HEADERS = ConfigKey.create("WebServer").append("PrimeFaces");
  private static final ConfigKey PRIMEFACES_CSP_HEADER = SECURITY_HEADERS.append("ContentSecurityPolicy");

  public static void configure(WebApplicationConfigurator cfg) {
    IConfiguration config = IConfiguration.instance();

    // getOrDefault supplies the key's default when nothing is configured, so each parameter is
    // always added.
    cfg.addApplicationParameter("primefaces.CSP", config.getOrDefault(PRIMEFACES_CSP_HEADER.append("Enabled")));
    cfg.addApplicationParameter("primefaces.CSP_POLICY", config.getOrDefault(PRIMEFACES_CSP_HEADER.append("Policy")));
    cfg.addApplicationParameter("primefaces.CSP_REPORT_ONLY_POLICY", 
            config.getOrDefault(PRIMEFACES_CSP_HEADER.append("ReportOnlyPolicy")));
  }

  public static void configureIvy(WebApplicationConfigurator cfg, String securityContextName) {
    // The trailing "; " keeps the joined policy well formed. In dev mode the empty string makes
    // base-uri run straight into worker-src: "object-src 'none'; base-uri 'none'; worker-src
    // 'self' blob:; script-src 'strict-dynamic'".
    var frameAncestors = "frame-ancestors 'self'; ";
    if (ISecurityContextInternal.isDevMode(securityContextName)) {
      frameAncestors = ""; // framing is allowed in dev mode
    }

    // No report-only policy is set on this path.
    cfg.addApplicationParameter("primefaces.CSP", "true");
    cfg.addApplicationParameter("primefaces.CSP_POLICY",
            "object-src 'none'; base-uri 'none'; " + frameAncestors + "worker-src 'self' blob:; script-src 'strict-dynamic'");

  }

}
