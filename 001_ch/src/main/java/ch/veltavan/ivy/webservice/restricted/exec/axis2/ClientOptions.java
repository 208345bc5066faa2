/*
 * Applies call settings to a caller-supplied Axis2 Options object, which other code then uses when
 * invoking a web service. setAuthentication picks the element's own credentials or the global
 * ones, evaluates their macro expressions and installs an HTTP authenticator. setupProxy,
 * reUseHttpClient, setTimeoutMs and setChunked each write one setting into the same Options. The
 * user name picked by setAuthentication is kept for getUserName.
 */
package ch.veltavan.ivy.webservice.restricted.exec.axis2;

import ch.veltavan.ivy.application.value.WebServiceAuthentication;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Authentication;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Function;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis2.client.Options;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.axis2.transport.http.impl.httpclient4.HttpTransportPropertiesImpl;
import org.apache.commons.lang3.StringUtils;

class ClientOptions
{
  private final Options axisOptions;
  private final Function<MacroExpression, String> macroExpander;
  private final Logger runtimeLog;
  /**
   * Stays null until setAuthentication runs. It then holds the expanded user name, or "" when no
   * authentication applies.
   */
  private String userName;

  ClientOptions(Options axisOptions, Function<MacroExpression, String> macroExpander, Logger runtimeLog)
  {
    this.axisOptions = axisOptions;
    this.macroExpander = macroExpander;
    this.runtimeLog = runtimeLog;
  }

  public void setAuthentication(Authentication elementAuth, WebServiceAuthentication globalAuth)
  {
    // The element's credentials win only if it overrides the global ones and has a non-empty user.
    // An override with an empty user falls back to the global settings.
    if (elementAuth.doOverrideGlobal() && elementAuth.getUser().isNotEmpty())
    {
      setAuthInternal(axisOptions, elementAuth);
    }
    else
    {
      String type = globalAuth.getType();
      if (StringUtils.isNotEmpty(type))
      {
        // The global type must exactly match an AuthenticationMethod constant name, or valueOf
        // throws IllegalArgumentException. A null host or domain becomes "" through defaultString.
        Authentication globalAuthentication = new Authentication(
                true,
                Authentication.AuthenticationMethod.valueOf(globalAuth.getType()),
                new MacroExpression(globalAuth.getUserName()),
                new MacroExpression(globalAuth.getPassword()),
                new MacroExpression(StringUtils.defaultString(globalAuth.getHost())),
                new MacroExpression(StringUtils.defaultString(globalAuth.getDomain())));
        setAuthInternal(axisOptions, globalAuthentication);
      }
      else
      {
        // Telling "no authentication" ("") apart from "never set" (null, reported as "?") keeps
        // the log output accurate.
        userName = "";
      }
    }
  }

  private void setAuthInternal(Options axisClientOptions, Authentication authentication)
  {
    HttpTransportPropertiesImpl.Authenticator auth = new HttpTransportPropertiesImpl.Authenticator();
    // Credentials go both on the Options and on the authenticator.
    userName = macroExpander.eval(authentication.getUser());
    axisClientOptions.setUserName(userName);
    auth.setUsername(userName);

    String pw = macroExpander.eval(authentication.getPassword());
    axisClientOptions.setPassword(pw);
    auth.setPassword(pw);

    List<Object> authSchemes = new ArrayList<Object>();
    switch (authentication.getMethod())
    {
      case HTTP_BASIC:
        authSchemes.add("Basic");
        break;
      case HTTP_DIGEST:
        authSchemes.add("Digest");
        break;
      case NTLM:
        // Only NTLM needs domain and host, and they are expanded only in this case.
        auth.setDomain(macroExpander.eval(authentication.getDomain()));
        auth.setHost(macroExpander.eval(authentication.getHost()));
        authSchemes.add("NTLM");
        break;
      // For any other method the authenticator is still installed, but with an empty scheme list.
      default:
        // no op
        break;
    }
    auth.setAuthSchemes(authSchemes);
    // Credentials are sent with the first request, without waiting for a challenge.
    auth.setPreemptiveAuthentication(true);
    axisClientOptions.setProperty(HTTPConstants.AUTHENTICATE, auth);
  }

  public void setupProxy()
  {
    // read the properties
    String proxyHost = System.getProperty("ivy.proxy.host");
    if (StringUtils.isBlank(proxyHost))
    {
      // Without a proxy host, the Options are left as they are, including the protocol version.
      return;
    }

    HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();
    proxyProperties.setProxyName(proxyHost);
    try
    {
      String proxyPort = System.getProperty("ivy.proxy.port");
      // A missing or non-numeric port throws NumberFormatException. It is only logged, and the
      // proxy is still installed without a port.
      int port = Integer.parseInt(proxyPort);
      proxyProperties.setProxyPort(port);
    }
    catch (NumberFormatException numFormEx)
    {
      runtimeLog.error("Proxy host is specified, but proxy port is invalid!!", numFormEx);
    }

    String proxyDomain = System.getProperty("ivy.proxy.domain");
    if (StringUtils.isNotBlank(proxyDomain))
    {
      proxyProperties.setDomain(proxyDomain);
    }
    // These are set even when the properties are absent, which passes null.
    proxyProperties.setUserName(System.getProperty("ivy.proxy.username"));
    proxyProperties.setPassWord(System.getProperty("ivy.proxy.password"));

    // use HTTP/1.0 when going through the proxy
    axisOptions.setProperty(HTTPConstants.PROTOCOL_VERSION, HTTPConstants.HEADER_PROTOCOL_10);
    axisOptions.setProperty(HTTPConstants.PROXY, proxyProperties);
  }

  public void reUseHttpClient(boolean reuse)
  {
    axisOptions.setProperty(HTTPConstants.REUSE_HTTP_CLIENT, reuse);
  }

  public void setTimeoutMs(long timeoutMs)
  {
    axisOptions.setTimeOutInMilliSeconds(timeoutMs);
  }

  public void setChunked(Boolean chunked)
  {
    axisOptions.setProperty(HTTPConstants.CHUNKED, chunked);
  }

  public String getUserName()
  {
    // "?" means setAuthentication has not been called yet.
    return (userName == null) ? "?" : userName;
  }
}
