package ch.veltavan.ivy.rest.client.oauth2.uri;

import ch.veltavan.api.PublicAPI;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

/**
 * A hard-coded auth uri that resides outside the engine and any web application
 */
@PublicAPI
public class OAuth2UriStatic implements OAuth2UriProvider
{
  private final URI tokenUri;

  public OAuth2UriStatic(URI tokenUri)
  {
    this.tokenUri = tokenUri;
  }

  @Override
  public URI getTokenUri()
  {
    return tokenUri;
  }

  @Override
  public boolean isAuthRequest(URI uri)
  {
    // Any URI whose string starts with the token URI matches, including ones with extra path or
    // query.
    return StringUtils.startsWith(uri.toASCIIString(), tokenUri.toASCIIString());
  }
}
