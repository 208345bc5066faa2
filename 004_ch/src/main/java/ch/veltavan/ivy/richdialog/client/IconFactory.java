/*
 * Lazily loads the resource images ivy16, ivy32, ivy48 and ivy256.png, found relative to this
 * class, and caches them as one list of application icons.
 */
package ch.veltavan.ivy.richdialog.client;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

public final class IconFactory {

  private static List<Image> appIcons = null;
  
  private IconFactory() {
  }
    
  public static List<Image> getIvyApplicationIcons() {
    // The list is built on the first call, and later calls return that same list instance.
    if (appIcons == null) {
      appIcons = loadAppIcons();
    }
    return appIcons;
  }

  private static List<Image> loadAppIcons() {
    List<Image> images = new ArrayList<>(4);
    images.add(loadImage("ivy16.png"));
    images.add(loadImage("ivy32.png"));
    images.add(loadImage("ivy48.png"));
    images.add(loadImage("ivy256.png"));
    return images;
  }

  private static Image loadImage(String imageName) {
    return Toolkit.getDefaultToolkit().getImage(IconFactory.class.getResource(imageName));
  }
}
