package ch.veltavan.awtExt.bpmnIcons.decorator;

import ch.veltavan.ivy.icon.decorator.DecoratorFactory;
import ch.veltavan.ivy.icon.decorator.DecoratorResolver;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URI;
import java.util.function.Supplier;

import javax.swing.Icon;

/**
 * A decorator: the icon drawn at the center of a BPMN symbol, addressed by a URI such as
 * <code>res:/decorator/a.png</code> or <code>std:Step?small</code>. As an {@link Icon} it paints
 * the icon it stands for.
 */
public interface DecoratorIcon extends Icon
{
  /**
   * Width and height of a decorator in normal size, e.g. in a task.
   */
  int NORMAL_SIZE = 24;
  /**
   * Width and height of a small decorator, e.g. in an event or a gateway. Its URI ends in
   * <code>?small</code>.
   */
  int SMALL_SIZE = 16;

  URI uri();

  /**
   * @return the icon to draw, may be <code>null</code> if there is nothing to draw
   */
  Icon icon();

  /**
   * @return the size (width and height) this decorator is drawn in
   */
  default int size()
  {
    String part = uri().getSchemeSpecificPart();
    if (part != null && part.endsWith("?small"))
    {
      return SMALL_SIZE;
    }
    return NORMAL_SIZE;
  }

  @Override
  default void paintIcon(Component c, Graphics g, int x, int y)
  {
    Icon icon = icon();
    if (icon != null)
    {
      icon.paintIcon(c, g, x, y);
    }
  }

  @Override
  default int getIconWidth()
  {
    Icon icon = icon();
    return icon == null ? size() : icon.getIconWidth();
  }

  @Override
  default int getIconHeight()
  {
    Icon icon = icon();
    return icon == null ? size() : icon.getIconHeight();
  }

  /**
   * Starts the resolving of a decorator URI: <code>DecoratorIcon.uri(u).absolute(project).toDecorator()</code>.
   */
  static UriBuilder uri(URI uri)
  {
    return new UriBuilder(uri);
  }

  final class UriBuilder
  {
    private URI uri;

    private UriBuilder(URI uri)
    {
      this.uri = uri;
    }

    /**
     * Makes the URI absolute with the context (e.g. the project name) of the supplier, if its
     * scheme is relative to one.
     */
    public UriBuilder absolute(Supplier<String> context)
    {
      DecoratorResolver<DecoratorIcon> resolver = DecoratorFactory.getResolver(uri, Icon.class);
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
    public DecoratorIcon toDecorator()
    {
      DecoratorResolver<DecoratorIcon> resolver = DecoratorFactory.getResolver(uri, Icon.class);
      if (resolver == null)
      {
        return new Unresolved(uri);
      }
      return resolver.resolve(uri);
    }
  }

  final class Unresolved implements DecoratorIcon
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
    public Icon icon()
    {
      return null;
    }

    @Override
    public String toString()
    {
      return "DecoratorIcon [uri=" + uri + "]";
    }
  }
}
