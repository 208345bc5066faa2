package ch.veltavan.ivy.richdialog.exec.internal.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.request.impl.HttpRequest;
import ch.veltavan.ivy.richdialog.exec.request.IHttpUlcRequest;
import ch.veltavan.ivy.security.ISession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * ULC request received over HTTP. The servlet-specific accessors delegate to a HttpRequest wrapper
 * built once in the constructor.
 */
public class HttpUlcRequest extends UlcRequest
                            implements IHttpUlcRequest
{
  private HttpRequest httpRequest;

  public HttpUlcRequest(HttpServletRequest _httpRequest,
                        IProcessModelVersion _processModelVersion,
                        String _requestPath,
                        Map<String, Object> _parameters,
                        ISession _session,
                        IMacroExpander macroExpander)
  {
    super(_processModelVersion, _requestPath, _parameters, _session, macroExpander);

    // Checked only when assertions are enabled. Otherwise a null reaches the HttpRequest
    // constructor.
    assert _httpRequest != null : "Parameter _httpRequest must not be null";

    httpRequest = new HttpRequest(_httpRequest);
  }

  /**
   * {@inheritDoc}
   */
  public HttpServletRequest getHttpServletRequest()
  {
    return httpRequest.getHttpServletRequest();
  }

  /**
   * {@inheritDoc}
   */
  public HttpSession getHttpSession()
  {
    return httpRequest.getHttpSession();
  }

  /**
   * {@inheritDoc}
   */
  public String getServletBasePath()
  {
    return httpRequest.getServletBasePath();
  }

  @Override
  protected String getDisplayString()
  {
    // Shows the wrapped HTTP request followed by the request path, for logs and diagnostics.
    return "Ulc over " + this.httpRequest.toString() + " " + getRequestPath();
  }

  /**
   * Indicates whether this request has been sent by the Ivy HTML client.
   *
   * @return true if this request originates from an Ivy HTML client, false if it comes from an Ivy Ulc client.
   *
   * @see IUlcRequest#originatesFromHtmlClient()
   */
  public boolean originatesFromHtmlClient()
  {
    return false;
  }
}
