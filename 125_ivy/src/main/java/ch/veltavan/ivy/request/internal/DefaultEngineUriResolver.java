/*
 * Resolves the engine's local and externally visible base URIs. The local URI joins a loopback
 * host with an HTTP port that starts at 8080 and can be changed through httpPort(int). The
 * external URI is chosen in this order: the scheme, host and port of the current servlet request
 * if one exists, then the configured base URL, then the local URI. The base URL setter and getter
 * both use the same configuration entry.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.request.HttpServletRequestContext;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

@Singleton
public class DefaultEngineUriResolver implements EngineUriResolver
{
  private static final Logger LOGGER = Logger.getLogger(DefaultEngineUriResolver.class);
  private static final String BASE_URL_KEY = "BaseUrl";

  private int httpPort = 8080;
  private final IConfiguration config;

  @Inject
  public DefaultEngineUriResolver(IConfiguration config)
  {
    this.config = config;
  }

  @Override
  public URI local()
  {
    return URI.create("http://" + localhost() + ":" + httpPort);
  }

  private static String localhost()
  {
    if (SystemUtils.IS_OS_MAC)
    {
      return "127.0.0.1"; // macOS uses the loopback address instead of the host name
    }
    return "localhost";
  }

  @Override
  public URI external()
  {
    var httpRequest = HttpServletRequestContext.current();
    if (httpRequest != null)
    {
      return baseUriFromRequest(httpRequest);
    }
    var baseUrl = baseUrl();
    // baseUrl() returns an empty URI when the entry is unset, blank or invalid, so an empty string
    // here means no usable base URL.
    if (StringUtils.isNotEmpty(baseUrl.toString()))
    {
      return baseUrl;
    }
    return local();
  }

  @Override
  public void httpPort(int httpPort)
  {
    this.httpPort = httpPort;
  }

  @Override
  public void baseUrl(String baseUrl)
  {
    // Blank or whitespace-only input becomes null, so it is stored as null rather than as text.
    baseUrl = StringUtils.trimToNull(baseUrl);
    config.set(BASE_URL_KEY, baseUrl);
  }

  @Override
  public URI baseUrl()
  {
    var url = StringUtils.trimToEmpty( config.getOrDefault(BASE_URL_KEY) );
    try
    {
      return URI.create(url);
    }
    catch (IllegalArgumentException ex)
    {
      LOGGER.error("BaseUrl '"+url+"' is not a valid url. Fallback to default.");
      return URI.create("");
    }
  }

  public static URI baseUriFromRequest(HttpServletRequest servletRequest)
  {
    URI uri = URI.create(servletRequest.getRequestURL().toString());
    try
    {
      return new java.net.URI(uri.getScheme(),
              null,
              uri.getHost(),
              uri.getPort(),
              null,
              null,
              null);
    }
    catch (URISyntaxException ex)
    {
      throw new IllegalStateException(ex);
    }
  }
}
