/*
 * Turns the reverse-proxy header names from configuration into Tomcat RemoteIpFilter init
 * parameters and registers that filter on all paths of the web application being configured. The
 * configuration instance is fetched once in the constructor, and add() reads the header names from
 * it each time it is called.
 */
package ch.veltavan.ivy.webserver.internal.reverse;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;

import java.util.HashMap;

import org.apache.catalina.filters.RemoteIpFilter;

public class ReverseProxySetup
{
  private static final ConfigKey REVERSE_PROXY = ConfigKey.create("ReverseProxy").append("HttpHeaders");
  private final WebApplicationConfigurator cfg;
  private final IConfiguration config;

  public ReverseProxySetup(WebApplicationConfigurator cfg)
  {
    this.cfg = cfg;
    this.config = IConfiguration.instance();
  }

  public void add()
  {
    HashMap<String, String> params = new HashMap<String, String>();
    // The map keys are RemoteIpFilter's own init-parameter names, and each leaf key matches a
    // ReverseProxySchema field name.
    params.put("remoteIpHeader", config.getOrDefault(REVERSE_PROXY.append("ForwardedFor")));
    params.put("protocolHeader", config.getOrDefault(REVERSE_PROXY.append("ForwardedProtocol")));
    params.put("protocolHeaderHttpsValue", config.getOrDefault(REVERSE_PROXY.append("ForwardedProtocolHttps")));
    params.put("hostHeader", config.getOrDefault(REVERSE_PROXY.append("ForwardedHost")));
    params.put("portHeader", config.getOrDefault(REVERSE_PROXY.append("ForwardedPort")));
    cfg.addFilter(RemoteIpFilter.class, params).addGlobalMapping();
  }
}
