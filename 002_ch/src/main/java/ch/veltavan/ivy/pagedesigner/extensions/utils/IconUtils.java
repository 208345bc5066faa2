/*
 * Loads icons either as inline data URIs for use in CSS, or as palette image descriptors from the
 * class's resources.
 */
package ch.veltavan.ivy.pagedesigner.extensions.utils;

import ch.veltavan.icons.Category;
import ch.veltavan.icons.IconResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.resource.ImageDescriptor;

public final class IconUtils {

  public static final String BASIC_CATEGORY = "Basic";
  public static final String IVY_COMPONENT = "IVY_COMPONENT.gif";
  /**
   * Now the composite component is mapped to the default Ivy Component icon
   */
  public static final String COMPOSITE_COMPONENT = IVY_COMPONENT;

  public static enum ImageSize {
    Large,
    Small;
  }

  private IconUtils() {
  }

  /**
   * Reads the whole icon stream, closed by try-with-resources, and prefixes the base64 text with a
   * data URI header; an IOException yields the empty string instead.
   */
  public static String getIconAsString(Category category, String iconName, int size) {
    try(InputStream in = IconResource.getInputStream(category, iconName, null, size)) {
      return "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(IOUtils.toByteArray(in));      
    } catch (IOException ex) {
      return "";
    }
  }

  /**
   * Get the palette icon of the given category and size
   */
  public static ImageDescriptor getPaletteIcon(String category, String iconName, ImageSize size) {
    // Any size other than Large, including null, selects the small folder; e.g. ("Basic",
    // "IVY_COMPONENT.gif", Small) resolves "/icons/palette/Basic/small/IVY_COMPONENT.gif" against
    // IconUtils.class.
    String sizePath = ImageSize.Large.equals(size) ? "large" : "small";
    return ImageDescriptor.createFromFile(IconUtils.class, 
        String.format("/icons/palette/%s/%s/%s", category, sizePath, iconName));
  }

}
