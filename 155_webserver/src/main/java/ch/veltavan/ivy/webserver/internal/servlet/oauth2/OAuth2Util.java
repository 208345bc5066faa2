/*
 * Builds the OAuth2 callback URL from the engine's external base URI, so init and callback use the
 * same value.
 */
package ch.veltavan.ivy.webserver.internal.servlet.oauth2;

import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2Url;

class OAuth2Util
{

  static String createCallbackUrl()
  {
    return OAuth2Url.callBackUriBuilder(EngineUriResolver.instance().external()).toString();
  }
}
