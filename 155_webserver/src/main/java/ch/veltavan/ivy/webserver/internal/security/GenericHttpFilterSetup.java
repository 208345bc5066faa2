/*
 * Builds the HTTP header filter from the WebServer.HttpHeaders configuration map. Callers
 * construct it with a configurator and a security context name, then call add(). add() keeps
 * entries with non-blank values, drops the headers listed for dev mode when that context is in dev
 * mode, and registers GenericHttpHeaderFilter with the remaining name/value pairs as its
 * parameters.
 */
package ch.veltavan.ivy.webserver.internal.security;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.filter.GenericHttpHeaderFilter;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.DispatcherType;

import org.apache.commons.lang3.StringUtils;

public class GenericHttpFilterSetup {

  private static final ConfigKey SECURITY_HEADERS = ConfigKey.create("WebServer").append("HttpHeaders");

  /**
   * Matched by exact, case-sensitive key. Dropping X-Frame-Options in dev mode matches
   * ContentSecurityPolicySetup omitting frame-ancestors, so framing is possible.
   */
  private static final List<String> DEV_MODE_IGNORED_HEADERS = List.of(
    "X-Frame-Options"
  );

  private final WebApplicationConfigurator cfg;
  private final IConfiguration config;
  private final String securityContextName;

  public GenericHttpFilterSetup(WebApplicationConfigurator cfg, String securityContextName) {
    this.cfg = cfg;
    this.securityContextName = securityContextName;
    // The configuration is captured once, at construction.
    this.config = IConfiguration.instance();
  }

  public void add() {
    boolean isDevMode = ISecurityContextInternal.isDevMode(this.securityContextName);

    // Example: {X-Frame-Options=SAMEORIGIN, Referrer-Policy=" "} becomes
    // {X-Frame-Options=SAMEORIGIN}, and becomes an empty map in dev mode. The source is a map, so
    // toMap sees no duplicate keys.
    Map<String, String> params = config.getMap(SECURITY_HEADERS.toString()).entrySet().stream()
            .filter(e -> StringUtils.isNotBlank(e.getValue()))
            .filter(e -> !isDevMode || !DEV_MODE_IGNORED_HEADERS.contains(e.getKey()))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    // The filter is registered even for an empty map. It is mapped for REQUEST dispatch only, so
    // forwards, includes and error dispatches do not pass through it again.
    this.cfg.addFilter(GenericHttpHeaderFilter.class, params)
      .addGlobalMapping(Set.of(DispatcherType.REQUEST));
  }

}
