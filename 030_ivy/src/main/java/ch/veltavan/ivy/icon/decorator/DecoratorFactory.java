package ch.veltavan.ivy.icon.decorator;

import java.net.URI;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the decorator resolvers, by URI scheme and by the icon type of the UI technology they
 * create decorators for (e.g. <code>javax.swing.Icon</code>).
 */
public final class DecoratorFactory
{
  private static final Map<Key, DecoratorResolver<?>> RESOLVERS = new ConcurrentHashMap<>();

  private DecoratorFactory()
  {
  }

  /**
   * Registers the resolver for a scheme and icon type. A resolver registered before for both is
   * replaced.
   */
  public static void registerResolver(String scheme, Class<?> iconType, DecoratorResolver<?> resolver)
  {
    RESOLVERS.put(new Key(scheme, iconType), resolver);
  }

  /**
   * @return the resolver registered for the scheme and icon type, or <code>null</code> if none is
   */
  @SuppressWarnings("unchecked")
  public static <D> DecoratorResolver<D> getResolver(String scheme, Class<?> iconType)
  {
    return (DecoratorResolver<D>) RESOLVERS.get(new Key(scheme, iconType));
  }

  /**
   * @return the resolver registered for the scheme of the URI and the icon type, or
   *         <code>null</code> if none is
   */
  public static <D> DecoratorResolver<D> getResolver(URI uri, Class<?> iconType)
  {
    return getResolver(uri.getScheme(), iconType);
  }

  private static final class Key
  {
    private final String scheme;
    private final Class<?> iconType;

    private Key(String scheme, Class<?> iconType)
    {
      this.scheme = scheme;
      this.iconType = iconType;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (!(obj instanceof Key))
      {
        return false;
      }
      Key other = (Key) obj;
      return Objects.equals(scheme, other.scheme) && Objects.equals(iconType, other.iconType);
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(scheme, iconType);
    }
  }
}
