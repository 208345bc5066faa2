package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.util.ImageUtils;

import com.solvozo.base.client.UILabel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class embeds a given {@link Icon}.
 * The icon is scaled to fit the size of the component.
 */
public class ScalableLabel extends UILabel.BasicLabel
{

  private Icon defaultIcon;
  private Image scaled;
  private Image sourceImage;

  /**
   * @param component the ULC label
   */
  public ScalableLabel(UILabel component)
  {
    super(component);
  }

  @Override
  public Dimension getPreferredSize()
  {
    // The preferred size is the source image's own size, so layouts ask for the unscaled size.
    // Scaling then follows whatever size the component actually gets.
    return getSourceImage() == null ?
      super.getPreferredSize() :
      new Dimension(getSourceImage().getWidth(this), getSourceImage().getHeight(this));
  }

  @Override
  public void invalidate()
  {
    // Rebuilds the scaled image on every invalidate, before the superclass call, so getIcon
    // returns an image matching the current size.
    generateScaledInstance();
    super.invalidate();
  }

  /*
   * Sets the scaled image to the current size of the component.
   */
  protected void generateScaledInstance()
  {
    scaled = getScaledInstanceToFit(getSize());
  }

  /**
   * Resizes the image to fit to the item. Whether it shrank or enlarged is
   * determined only by the size.
   *
   * @param size the desired size.
   * @return the resized image.
   */
  protected Image getScaledInstanceToFit(Dimension size)
  {
    // Stays null when no source image is set, which makes getIcon fall back to the unscaled
    // default icon.
    BufferedImage scaledInstance = null;
    if (sourceImage != null)
    {
      BufferedImage sourceBufferedImage = ImageUtils.createBufferedImage(sourceImage);
      scaledInstance = ImageUtils.getScaledInstance(sourceBufferedImage, size.width, size.height,
              RenderingHints.VALUE_INTERPOLATION_BILINEAR,
              false);
    }
    return scaledInstance;
  }

  @Override
  public void setIcon(Icon icon)
  {
    // Memorize icon for later usage if the icon is not yet set.
    if (icon != null && !icon.equals(defaultIcon))
    {
      // A null or equal icon is ignored, so a null never clears the image and repeated calls cause
      // no extra layout or repaint.
      defaultIcon = icon;
      sourceImage = ImageUtils.iconToImage(defaultIcon);
      // revalidate invalidates this component, which rebuilds the scaled image from the new
      // source.
      revalidate();
      repaint();
    }
  }

  @Override
  public Icon getIcon()
  {
    Icon icon;

    // If we have a scaled image, then show the appropriate scaled image.
    if (scaled != null)
    {
      // Each call wraps the current scaled image in a new ImageIcon.
      icon = new ImageIcon(scaled);
    }
    else
    {
      icon = defaultIcon;
    }
    return icon;
  }

  /**
   * Returns the source image which was set through setIcon.
   * Use this method also to check whether an icon has been set.
   *
   * @return source image of the label
   */
  protected Image getSourceImage()
  {
    return sourceImage;
  }

}
