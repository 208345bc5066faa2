/*
 * Works out the engine's URIs. An external URI comes from the HTTP request being served, then from
 * the configured BaseUrl, then from the local address. The local address uses the port given
 * through httpPort, which is 8080 until that call.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.log.Logger;
import ch.veltavan.util.servlet.http.HttpServletRequestContext;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;
import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.net.URISyntaxException;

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
    return URI.create("http://"+localhost()+":"+httpPort);
  }

  private static String localhost()
  {
    // On macOS the IPv4 loopback literal is used instead of the host name.
    if (SystemUtils.IS_OS_MAC)
    {
      return "127.0.0.1";
    }
    return "localhost";
  }

  @Override
  public URI external()
  {
    HttpServletRequest httpRequest = HttpServletRequestContext.current();
    if (httpRequest != null)
    {
      return baseUriFromRequest(httpRequest);
    }
    URI baseUrl = baseUrl();
    // An unset or invalid BaseUrl comes back as an empty URI, so this check sends both cases to
    // local().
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
    // Blank or whitespace-only input is stored as null rather than as an empty string.
    baseUrl = StringUtils.trimToNull(baseUrl);
    config.set(BASE_URL_KEY, baseUrl);
  }

  @Override
  public URI baseUrl()
  {
    String url = StringUtils.trimToEmpty(config.getOrDefault(BASE_URL_KEY));
    try
    {
      return URI.create(url);
    }
    catch(IllegalArgumentException ex)
    {
      LOGGER.error("BaseUrl '"+url+"' is not a valid url. Fallback to default.");
      // Returning an empty URI instead of throwing lets external() fall through to local().
      return URI.create(""); // empty
    }
  }

  public static URI baseUriFromRequest(HttpServletRequest servletRequest)
  {
    URI uri = URI.create(servletRequest.getRequestURL().toString());
    try
    {
      return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), null, null, null);
    }
    catch (URISyntaxException ex)
    {
      throw new IllegalStateException(ex);
    }
  }
}
