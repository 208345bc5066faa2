/*
 * Loads the plugin's icon files from its OSGi bundle once, when the class is initialized, and
 * hands out SWT images built from that cached data. Each getter creates a new Image on every call,
 * so the caller owns it and must dispose it. When an icon failed to load, its getter returns null.
 */
package ch.veltavan.ivy.designer.webeditor.helpers;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public final class ImageHelper {
  /**
   * Declared before the icon fields because static fields initialize in order, and getImageData
   * may log while those fields are being set.
   */
  private static final Logger LOGGER = Logger.getLogger(ImageHelper.class);

  public static final String ICON_LINEBREAK_URL = getFileUrl("icons/LineBreak.gif");

  private static final ImageData ICON_IMAGE_DATA = getImageData("icons/image_gallery.png");
  private static final ImageData ICON_DIALOG10_DATA = getImageData("icons/ivy_userdialog_10.png");
  private static final ImageData ICON_CMS10_DATA = getImageData("icons/op_cubes_blue_10.png");
  private static final ImageData ICON_ATTR10_DATA = getImageData("icons/im_attribute_10.png");

  private ImageHelper() {

  }

  /**
   * Get an SWT icon browser image
   */
  public static Image getIconBrowserImage(Display display) {
    return getImage(display, ICON_IMAGE_DATA);
  }

  /**
   * Get an SWT dialog icon image
   */
  public static Image getDialogIcon(Display display) {
    return getImage(display, ICON_DIALOG10_DATA);
  }

  /**
   * Get an SWT cms icon image
   */
  public static Image getCMSIcon(Display display) {
    return getImage(display, ICON_CMS10_DATA);
  }

  /**
   * Get an SWT attribute icon image
   */
  public static Image getAttributeIcon(Display display) {
    return getImage(display, ICON_ATTR10_DATA);
  }

  private static Image getImage(Display display, ImageData imageData) {
    if (imageData == null) {
      return null;
    }
    return new Image(display, imageData);
  }

  private static ImageData getImageData(String path) {
    Bundle bundle = Platform.getBundle("ch.veltavan.ivy.designer.webeditor");
    // try-with-resources closes the stream; a read failure is logged and yields null, which
    // getImage passes on to the caller.
    try (InputStream cmsIconUrl = FileLocator.openStream(bundle, new Path(path), true)) {
      return new ImageData(cmsIconUrl);
    } catch (IOException ex) {
      LOGGER.error("cannot load icon", ex);
      return null;
    }
  }

  private static String getFileUrl(String url) {
    Bundle bundle = Platform.getBundle("ch.veltavan.ivy.designer.webeditor");
    // Only locates the file and returns its URL as text, without reading it.
    return FileLocator.find(bundle, new Path(url)).toString();
  }

}
