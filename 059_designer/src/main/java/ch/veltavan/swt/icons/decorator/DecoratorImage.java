package ch.veltavan.swt.icons.decorator;

import ch.veltavan.ivy.icon.decorator.DecoratorFactory;
import ch.veltavan.ivy.icon.decorator.DecoratorResolver;

import java.net.URI;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;

/**
 * A decorator as SWT image: the icon drawn at the center of a BPMN symbol, addressed by a URI such
 * as <code>res:/decorator/a.png</code> or <code>std:Step?small</code>. The decorators are resolved
 * by the resolvers registered in the {@link DecoratorFactory} for {@link Image}.
 */
public interface DecoratorImage
{
  URI uri();

  /**
   * @return the image to draw, may be <code>null</code> if there is nothing to draw
   */
  Image icon();

  /**
   * Starts the resolving of a decorator URI:
   * <code>DecoratorImage.uri(u).small().absolute(project).toDecorator()</code>.
   */
  static UriBuilder uri(URI uri)
  {
    return new UriBuilder(uri);
  }

  final class UriBuilder
  {
    private static final String SMALL = "?small";

    private URI uri;

    private UriBuilder(URI uri)
    {
      this.uri = uri;
    }

    /**
     * Asks for the small form of the decorator (e.g. for an event or a gateway).
     */
    public UriBuilder small()
    {
      String part = uri.getSchemeSpecificPart();
      if (uri.getScheme() != null && part != null && !part.endsWith(SMALL))
      {
        uri = DecoratorResolver.toUri(uri.getScheme(), part + SMALL);
      }
      return this;
    }

    /**
     * Makes the URI absolute with the context (e.g. the project name) of the supplier, if its
     * scheme is relative to one.
     */
    public UriBuilder absolute(Supplier<String> context)
    {
      DecoratorResolver<DecoratorImage> resolver = DecoratorFactory.getResolver(uri, Image.class);
      if (resolver != null)
      {
        uri = resolver.toAbsolute(uri, context);
      }
      return this;
    }

    /**
     * @return the decorator the URI addresses. A URI of a scheme without a resolver gives a
     *         decorator that draws nothing.
     */
    public DecoratorImage toDecorator()
    {
      DecoratorResolver<DecoratorImage> resolver = DecoratorFactory.getResolver(uri, Image.class);
      if (resolver == null)
      {
        return new Unresolved(uri);
      }
      return resolver.resolve(uri);
    }
  }

  final class Unresolved implements DecoratorImage
  {
    private final URI uri;

    private Unresolved(URI uri)
    {
      this.uri = uri;
    }

    @Override
    public URI uri()
    {
      return uri;
    }

    @Override
    public Image icon()
    {
      return null;
    }

    @Override
    public String toString()
    {
      return "DecoratorImage [uri=" + uri + "]";
    }
  }
}
