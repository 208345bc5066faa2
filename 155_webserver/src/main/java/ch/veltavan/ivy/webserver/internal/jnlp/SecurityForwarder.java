package ch.veltavan.ivy.webserver.internal.jnlp;

import ch.veltavan.ivy.richdialog.exec.restricted.config.JnlpConfiguration;

import javax.servlet.http.HttpServletRequest;

/**Security data (a cookie or http get parameter value) can be transmitted to the client and resent to the server again.
 * For normal applications (no applet) the cookie should be transmitted. */
class SecurityForwarder
{
  private HttpServletRequest request;
  private JnlpConfiguration jnlpConfig;
  private boolean forApplet;

  SecurityForwarder(HttpServletRequest request, JnlpConfiguration jnlpConfig, boolean forApplet)
  {
    this.request = request;
    this.jnlpConfig = jnlpConfig;
    this.forApplet= forApplet;
  }

  /**
   * Forwarding is never used for applets. For JNLP applications it is used only when the
   * configuration enables it.
   */
  boolean isActive()
  {//support security forwarding for jnlp application but not for applet
    if (!forApplet &&
        jnlpConfig.isSecurityForwardingActive())
    {
      return true;
    }
    return false;
  }
  
  /**Gets the value of the http "get" parameter. See {@link #isActive()}.*/
  String getCookieValue()
  {
    // The value comes from the request parameter, not from a cookie. It is null when the parameter
    // is absent.
    return request.getParameter(jnlpConfig.getSecurityForwardingOnClientSendAsHttpGetParameterName());
  }
  
  String getCookieName()
  {
    return jnlpConfig.getSecurityForwardingOnClientSendAsHttpCookieName();
  }
  
 
}
