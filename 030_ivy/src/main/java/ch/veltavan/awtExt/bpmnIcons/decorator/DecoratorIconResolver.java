package ch.veltavan.awtExt.bpmnIcons.decorator;

import ch.veltavan.ivy.icon.decorator.DecoratorResolver;

import java.awt.Image;
import java.net.URI;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;

/**
 * Resolves decorator URIs of one scheme to Swing decorator icons.
 */
public abstract class DecoratorIconResolver extends DecoratorResolver<DecoratorIcon>
{
  private static final String SMALL = "?small";

  /**
   * A small decorator (its URI ends in <code>?small</code>) is the normal size decorator of the
   * same URI without the marker, scaled to the small size.
   *
   * @return the scaled icon, or <code>null</code> if the URI is no small one or its normal size
   *         decorator is not known to this resolver
   */
  protected Icon createSmallIcon(URI uri)
  {
    String part = uri.getSchemeSpecificPart();
    if (!StringUtils.endsWith(part, SMALL))
    {
      return null;
    }
    DecoratorIcon normal = getKnown(toUri(uri.getScheme(), StringUtils.removeEnd(part, SMALL)));
    if (normal == null || normal.icon() == null)
    {
      return null;
    }
    return scale(normal.icon(), DecoratorIcon.SMALL_SIZE);
  }

  /**
   * Scales the icon so that its longer side has the given size, keeping the aspect ratio.
   */
  protected static Icon scale(Icon icon, int size)
  {
    int maxSize = Math.max(icon.getIconWidth(), icon.getIconHeight());
    if (maxSize <= 0 || maxSize == size)
    {
      return icon;
    }
    int width = Math.max(1, icon.getIconWidth() * size / maxSize);
    int height = Math.max(1, icon.getIconHeight() * size / maxSize);
    Image image;
    if (icon instanceof ImageIcon)
    {
      image = ((ImageIcon) icon).getImage();
    }
    else
    {
      var buffered = new java.awt.image.BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
              java.awt.image.BufferedImage.TYPE_INT_ARGB);
      var g = buffered.createGraphics();
      icon.paintIcon(null, g, 0, 0);
      g.dispose();
      image = buffered;
    }
    return new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
  }
}
