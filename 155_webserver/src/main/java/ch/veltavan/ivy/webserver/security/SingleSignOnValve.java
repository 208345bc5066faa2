/*
 * Tomcat valve that sets a request's user principal from a user name header, as configured for the
 * request's security context. The security context name comes from the servlet context. Settings
 * for each name are read from configuration once and kept in a concurrent map. Requests with no
 * context, no name, SSO switched off, or a blank header are passed on unchanged. Every path ends
 * by invoking the next valve.
 */
package ch.veltavan.ivy.webserver.security;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.webserver.IWebServer;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.apache.commons.lang3.StringUtils;

public class SingleSignOnValve extends ValveBase
{
  public static final String DEFAULT_HEADER_NAME = "X-Forwarded-User";
  
  private static final ConfigKey SSO_KEY = ConfigKey.create("SSO");
  private static final ConfigKey SSO_ENABLED_KEY = SSO_KEY.append("Enabled");
  private static final ConfigKey SSO_USERHEADER_KEY = SSO_KEY.append("UserHeader");
  
  /**
   * Keyed by security context name; an entry is built on first use and never replaced, so later
   * configuration changes are not picked up here.
   */
  private final Map<String, Data> cache = new ConcurrentHashMap<>();
  
  record Data(boolean enabled, String headerName) {}
  
  public SingleSignOnValve()
  {
    // Marks this valve as supporting asynchronous requests.
    super(true);
  }

  @Override
  public void invoke(Request request, Response response) throws IOException, ServletException
  {
    var context = request.getContext();
    if (context == null) 
    {
      getNext().invoke(request, response);
      return;
    }
    var securityCtxName = IWebServer.getIvySecurityContextName(context.getServletContext());
    if (StringUtils.isBlank(securityCtxName))
    {
      getNext().invoke(request, response);
      return;
    }
    
    // ConcurrentHashMap runs create at most once per name, even when requests arrive in parallel.
    var data = cache.computeIfAbsent(securityCtxName, this::create);
    if (data.enabled)
    {
      var userName = request.getHeader(data.headerName);
      // A missing or blank header leaves any existing principal as it was.
      if (StringUtils.isNotBlank(userName))
      {
        var principal = new UserPrincipal(userName);
        request.setUserPrincipal(principal);
      }
    }
    
    getNext().invoke(request, response);
  }

  private Data create(String securityCtxName)
  {
    var securityContext = (ISecurityContextInternal) ISecurityContextRepository.instance().get(securityCtxName);
    if (securityContext == null)
    {
      // An unknown name gets a disabled entry, which is cached too, so later requests skip the
      // lookup.
      return new Data(false, "");
    }
    
    var prefix = securityContext.config().prefix();
    
    var cfg = IConfiguration.instance();
    // The security context's own prefix comes before SSO.Enabled, so each context is configured on
    // its own; a missing value means disabled.
    var enabledKey = prefix.append(SSO_ENABLED_KEY);
    var enabled = cfg.get(enabledKey, boolean.class).orElse(false);

    var headerNameKey = prefix.append(SSO_USERHEADER_KEY);
    // Falls back to X-Forwarded-User when no header name is configured.
    var headerName = cfg.get(headerNameKey).orElse(DEFAULT_HEADER_NAME);
    
    return new Data(enabled, headerName);
  }
  
  /**
   * Carries only the name taken from the header.
   */
  private static final class UserPrincipal implements Principal
  {
    private final String userName;

    UserPrincipal(String userName) 
    {
      this.userName = userName;
    }
    
    @Override
    public String getName()
    {
      return userName;
    }
  }
}
