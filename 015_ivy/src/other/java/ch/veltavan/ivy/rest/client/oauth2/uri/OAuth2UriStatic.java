/*
 * Supplies a fixed token URI and treats a request as an auth request when its ASCII form starts
 * with that URI's ASCII form.
 */
package ch.veltavan.ivy.rest.client.oauth2.uri;

import ch.veltavan.api.PublicAPI;

import java.net.URI;

import org.apache.commons.lang3.Strings;

/**
 * Static OAuth2 resource endpoint.
 *
 */
@PublicAPI
public class OAuth2UriStatic implements OAuth2UriProvider {

  private final URI tokenUri;

  public OAuth2UriStatic(URI tokenUri) {
    this.tokenUri = tokenUri;
  }

  @Override
  public URI getTokenUri() {
    return tokenUri;
  }

  @Override
  public boolean isAuthRequest(URI uri) {
    return Strings.CS.startsWith(uri.toASCIIString(), tokenUri.toASCIIString());
  }

}
