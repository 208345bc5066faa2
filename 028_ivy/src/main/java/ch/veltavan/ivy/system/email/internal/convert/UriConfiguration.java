/*
 * Keeps the content URI together with an external and a local server URI, and expands relative
 * paths into absolute URL strings against either server. A URL expanded against the external
 * server must match a licensed public URL, otherwise a RuntimeLicenceException is thrown. The
 * content URI is only stored and exposed.
 */
package ch.veltavan.ivy.system.email.internal.convert;

import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.licence.url.PublicUrls;

import java.net.URI;

/**
 * Holds the content, external and local server uris and expands relative urls against the server uris.
 */
public class UriConfiguration
{

  public final URI contentUri;
  private final URI externalServerUri;
  private final URI localServerUri;

  public UriConfiguration(URI contentUri, URI externalServerUri, URI localServerUri)
  {
    this.contentUri = contentUri;
    this.externalServerUri = externalServerUri;
    this.localServerUri = localServerUri;
  }

  public String expandToExternalUrl(String relativeUrl)
  {
    var externalUrl = expandServerUrl(externalServerUri, relativeUrl);
    if (PublicUrls.getInstance().matches(externalUrl))
    {
      return externalUrl;
    }
    // The message names the configured external server URI, not the expanded URL that failed the
    // check.
    throw new RuntimeLicenceException("Licence violation url '" + externalServerUri + "' does not match any licenced public url");
  }

  public String expandToLocalUrl(String relativeUrl)
  {
    return expandServerUrl(localServerUri, relativeUrl);
  }

  private static String expandServerUrl(URI server, String relativeUrl)
  {
    if (!relativeUrl.startsWith("/"))
    {
      relativeUrl = "/" + relativeUrl;
    }
    return server.resolve(relativeUrl).toASCIIString();
  }

}
