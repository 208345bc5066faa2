package ch.veltavan.ivy.security.identity.spi.auth.oauth2;

import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;

/**
 * Authenticates users through an OAuth2 authorization code flow of the identity provider.
 */
public interface OAuth2Authenticator extends Authenticator {

  /**
   * Starts the flow, usually by redirecting the browser to the provider's login page.
   * @param context of the initialization
   */
  void init(InitContext context);

  /**
   * Completes the flow when the provider calls back, usually by trading the code for a token and
   * authenticating the user it names.
   * @param context of the callback
   */
  void callback(CallbackContext context);
}
