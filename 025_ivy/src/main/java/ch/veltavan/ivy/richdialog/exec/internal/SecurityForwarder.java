/*
 * Turns a configured HTTP cookie of the current request into a query parameter for a client start
 * URL, when security forwarding is configured. It returns null for applets, for requests that are
 * not HTTP, when forwarding is inactive, when the request has no cookies, and when no cookie
 * matches.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.richdialog.exec.restricted.config.JnlpConfiguration;

import javax.servlet.http.Cookie;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SecurityForwarder
{
  private IRequest request;
  private JnlpConfiguration jnlpConfig;
  private boolean forApplet;
  
  public SecurityForwarder(IRequest request, boolean forApplet)
  {
    this.request = request;
    this.forApplet = forApplet;
    // The JNLP configuration is read once, when the forwarder is constructed.
    this.jnlpConfig = JnlpConfiguration.read();
  }
  
  public NameValuePair getUriQueryParameter()
  {
    if (forApplet)
    {
      return null;
    }
    
    if (!(request instanceof IHttpRequest))
    {
      return null;
    }
    
    if (!jnlpConfig.isSecurityForwardingActive())
    {
      return null;
    }
    
    IHttpRequest httpRequest = (IHttpRequest) request;
    Cookie[] cookies = httpRequest.getHttpServletRequest().getCookies();
    if (cookies == null)
    {
      return null;
    }
    
    for (Cookie cookie : cookies)
    {
      // Cookie names are compared ignoring case; the first match wins, and its value is sent under
      // the configured GET parameter name.
      if (StringUtils.equalsIgnoreCase(cookie.getName(), jnlpConfig.getSecurityForwardingOnServerReceiveAsHttpCookieName()))
      {
        return new BasicNameValuePair(jnlpConfig.getSecurityForwardingOnClientSendAsHttpGetParameterName(),
                                      cookie.getValue());
      }
    }
    
    return null;
  }

}
