package ch.veltavan.ivy.icon.decorator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Turns the decorator URIs of one scheme (e.g. <code>res:/img/a.png</code>) into decorators of a UI
 * technology. A decorator is created once per URI and then kept; decorators that can not be
 * created from their URI alone are registered beforehand.
 *
 * @param <D> the decorator type
 */
public abstract class DecoratorResolver<D>
{
  private final Map<URI, D> decorators = new ConcurrentHashMap<>();

  /**
   * @param scheme e.g. <code>std</code>
   * @param schemeSpecificPart e.g. <code>SubEnd.png</code> or <code>/Folder/File.gif?small</code>
   * @return the URI <code>scheme:schemeSpecificPart</code>, with characters that are not allowed in
   *         a URI quoted
   */
  public static URI toUri(String scheme, String schemeSpecificPart)
  {
    try
    {
      return new URI(scheme, schemeSpecificPart, null);
    }
    catch (URISyntaxException ex)
    {
      throw new IllegalArgumentException("Invalid decorator uri " + scheme + ":" + schemeSpecificPart, ex);
    }
  }

  /**
   * Creates the decorator a URI of this resolver's scheme addresses.
   */
  protected abstract D create(URI uri);

  /**
   * @return the decorator registered or created before for the URI, else a newly created one
   */
  public D resolve(URI uri)
  {
    D decorator = decorators.get(uri);
    if (decorator == null)
    {
      // not computeIfAbsent: create may resolve other uris of this resolver
      decorator = create(uri);
      D registered = decorators.putIfAbsent(uri, decorator);
      if (registered != null)
      {
        decorator = registered;
      }
    }
    return decorator;
  }

  /**
   * @return the decorator registered or created before for the URI, or <code>null</code>
   */
  protected D getKnown(URI uri)
  {
    return decorators.get(uri);
  }

  /**
   * Registers a decorator under its URI, so that resolving the URI gives it.
   */
  public void register(URI uri, D decorator)
  {
    decorators.put(uri, decorator);
  }

  /**
   * Creates the URI that addresses the given artifact (e.g. a file) in this resolver's scheme.
   *
   * @throws UnsupportedOperationException if the scheme does not address artifacts
   */
  public URI createUri(Object artifact)
  {
    throw new UnsupportedOperationException("Scheme does not create uris from artifacts: " + getClass().getName());
  }

  /**
   * Makes a URI that is relative to a context (e.g. a project) absolute. The context is read from
   * the supplier only if the scheme needs it. By default URIs are already absolute and returned
   * unchanged.
   */
  public URI toAbsolute(URI relativeUri, Supplier<String> context)
  {
    return relativeUri;
  }
}
