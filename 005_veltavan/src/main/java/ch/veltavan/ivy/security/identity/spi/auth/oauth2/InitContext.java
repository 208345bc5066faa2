package ch.veltavan.ivy.security.identity.spi.auth.oauth2;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.log.Logger;

import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Context of an {@link OAuth2Authenticator#init(InitContext) OAuth2 initialization}.
 *
 * @see OAuth2Authenticator#init(InitContext)
 *
 */
public class InitContext {

  private static final Logger LOGGER = Logger.getLogger(InitContext.class);
  private final SecuritySystemConfig config;
  private final String callbackUrl;
  private final HttpServletResponse httpResponse;
  private final String state;

  /**
   * The config is resolved once here, and securityContext must be an ISecurityContextInternal.
   */
  public InitContext(ISecurityContext securityContext, String callbackUrl, HttpServletResponse httpResponse, String state) {
    this.config = ((ISecurityContextInternal) securityContext).config();
    this.callbackUrl = callbackUrl;
    this.httpResponse = httpResponse;
    this.state = state;
  }

  /**
   * @return configuration
   * @see SecuritySystemConfig
   */
  public SecuritySystemConfig config() {
    return config;
  }

  /**
   * Sends a browser redirect
   * 
   * @param url for redirect
   */
  public void redirectTo(String url) {
    // The checked IOException is rethrown unchecked, so a provider's init need not declare it.
    try {
      LOGGER.debug("redirect to "+url);
      // Commits the response, so call this at most once per init.
      httpResponse.sendRedirect(url);
    } catch (IOException ex) {
      throw new RuntimeException("could not send redirect to " + url, ex);
    }
  }

  /**
   * A URL on this security system which needs to be registered on the remote Identity Provider.
   * 
   * @return the callback URL to which the remote IDP should redirect again
   */
  public String callbackUrl() {
    return callbackUrl;
  }

  /**
   * The state of the OAuth2Provider is passed to the remote authentication provider and back.
   *
   * @return the OAuth2 state
   */
  public String state() {
    // The remote provider must return this value unchanged on the callback so the cached request
    // state can be found again.
    return state;
  }

}
