package ch.veltavan.ivy.rest.client.oauth2;

import ch.veltavan.ivy.bpm.error.BpmPublicErrorBuilder;
import ch.veltavan.ivy.rest.client.internal.oauth2.RedirectToIdentityProvider;

import java.net.URI;

/**
 * Utility to create a public error to trigger a oAuth2 client session
 */
public class OAuth2RedirectErrorBuilder {

  /**
   * Static-only utility; the private constructor prevents instances.
   */
  private OAuth2RedirectErrorBuilder() {}

  /**
   * Configures a public error that triggers an oAuth2 authorization flow.
   *
   * Use this to enforce an oAuth2 flow whenever the current
   * authenticated session is invalid or is not enough.
   *
   * @param authenticationUri the callback to which the oAuth2 flow should return. <b>must</b> produce a
   *        2xx-success response
   * @return the error builder
   *
   * @see ch.veltavan.ivy.rest.client.oauth2.uri.OAuth2CallbackUriBuilder
   */
  public static BpmPublicErrorBuilder create(URI authenticationUri) {
    // Thin public entry point; the redirect error itself is built by the internal redirect class.
    return RedirectToIdentityProvider.createOAuth2RedirectError(authenticationUri);
  }
}
