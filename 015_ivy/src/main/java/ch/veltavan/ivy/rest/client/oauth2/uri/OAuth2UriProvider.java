package ch.veltavan.ivy.rest.client.oauth2.uri;

import ch.veltavan.api.PublicAPI;

import java.net.URI;

/**
 * Provides an oAuth2 backend resource URI.
 *
 */
@PublicAPI
public interface OAuth2UriProvider {

  /**
   * Provides the CLIENT application token URI to exchange JWT tokens
   *
   * @return URI
   */
  @PublicAPI
  URI getTokenUri();

  /**
   * Checks if the uri would be an oAuth2 managed authentication request.
   *
   * Uri can be fetched for templating.
   *
   * @param uri to be fetched
   * @return <code>true</code> if uri should be authenticated by oAuth2
   */
  @PublicAPI
  boolean isAuthRequest(URI uri);

}
