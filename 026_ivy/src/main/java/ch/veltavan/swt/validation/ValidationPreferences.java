package ch.veltavan.swt.validation;

import ch.veltavan.validation.Severity;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * The colors and images that show validation messages of each severity, as the user set them in the
 * preferences of the editors' annotations. The plug-in keeps them up to date ({@link #update}) and
 * disposes them when it stops ({@link #disposeAll()}).
 */
public final class ValidationPreferences
{
  private static final Map<Severity, Color> COLORS = new EnumMap<>(Severity.class);
  private static final Map<Severity, Image> IMAGES = new EnumMap<>(Severity.class);

  private ValidationPreferences()
  {
  }

  /**
   * @return the color of the severity, or <code>null</code> if none is set
   */
  public static synchronized Color colorFor(Severity severity)
  {
    return COLORS.get(severity);
  }

  /**
   * @return the image of the severity, or <code>null</code> if none is set
   */
  public static synchronized Image imageFor(Severity severity)
  {
    return IMAGES.get(severity);
  }

  /**
   * Sets the color and image of the severity; the ones set before are disposed.
   */
  public static synchronized void update(Severity severity, RGB color, ImageDescriptor image)
  {
    Color oldColor = COLORS.remove(severity);
    if (oldColor != null)
    {
      oldColor.dispose();
    }
    if (color != null)
    {
      COLORS.put(severity, new Color(color));
    }
    Image oldImage = IMAGES.remove(severity);
    if (oldImage != null)
    {
      oldImage.dispose();
    }
    if (image != null)
    {
      IMAGES.put(severity, image.createImage(false));
    }
  }

  public static synchronized void disposeAll()
  {
    COLORS.values().forEach(Color::dispose);
    COLORS.clear();
    IMAGES.values().forEach(Image::dispose);
    IMAGES.clear();
  }
}
