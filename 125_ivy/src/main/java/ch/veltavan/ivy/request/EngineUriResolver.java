package ch.veltavan.ivy.request;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.request.internal.DefaultEngineUriResolver;

import com.google.inject.ImplementedBy;

import java.net.URI;

/**
 * Resolves the base URIs under which the engine is reached.
 */
@ImplementedBy(DefaultEngineUriResolver.class)
public interface EngineUriResolver
{
  /**
   * @return the URI of the engine on this host, e.g. <code>http://localhost:8080</code>
   */
  URI local();

  /**
   * @return the URI under which clients reach the engine: the one of the current HTTP request, else
   *         the configured base URL, else {@link #local()}
   */
  URI external();

  /**
   * @param httpPort the port the engine's HTTP connector listens on
   */
  void httpPort(int httpPort);

  /**
   * @param baseUrl the base URL under which clients reach the engine; blank removes it
   */
  void baseUrl(String baseUrl);

  /**
   * @return the configured base URL, empty if none is configured
   */
  URI baseUrl();

  /**
   * @return the global (injectable) resolver
   */
  static EngineUriResolver instance()
  {
    return DiCore.getGlobalInjector().getInstance(EngineUriResolver.class);
  }
}
