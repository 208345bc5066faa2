/*
 * Supplies a 16-pixel SWT icon for a workspace image file, falling back to the shared error icon
 * when there is no file or it can't be decoded. Loaded images are kept in a static cache keyed by
 * the file's full path and are rebuilt when the file's modification stamp changes.
 */
package ch.veltavan.ivy.designer.decorator;

import ch.veltavan.icons.Size;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public final class ResourceFileDecorator {

  private static final Logger LOGGER = Logger.getPackageLogger(ResourceFileDecorator.class);
  private final int size = Size.SIZE_16.toNumber();
  private final IFile imageFile;

  private static final Map<String, LoadedImage> CACHE = new HashMap<>();

  private static record LoadedImage(Image image, Long modificationTime) {}

  public ResourceFileDecorator(IFile file) {
    imageFile = file;
  }

  public Image icon() {
    if (imageFile == null) {
      return loadErrorIcon();
    }
    return loadIcon();
  }

  private Image loadIcon() {
    var where = imageFile.getFullPath().toOSString();
    var modificationStamp = imageFile.getModificationStamp();
    // The first call for a path loads and stores the image; the following computeIfPresent then
    // finds the same stamp and keeps it. A changed stamp disposes the old image, unless it is the
    // error icon returned by the factory, and loads a new one.
    CACHE.computeIfAbsent(where, (path) ->
        new LoadedImage(loadGraphics(), modificationStamp));
    var image = CACHE.computeIfPresent(where, (w, load) ->
    {
      if (load.modificationTime() != modificationStamp) {
        if (load.image() != loadErrorIcon()) {
          load.image().dispose();
        }
        return new LoadedImage(loadGraphics(), modificationStamp);
      } else {
        return load;
      }
    });
    return image.image();
  }

  private Image loadGraphics() {
    try (var is = imageFile.getContents()) {
      var data = new ImageData(is);
      return new Image(Display.getDefault(), data.scaledTo(size, size));
    } catch (Exception ex) {
      LOGGER.error("Could not load decorator icon from " + imageFile, ex);
      return loadErrorIcon();
    }
  }

  private static Image loadErrorIcon() {
    return IconFactory.get().getError(Size.SIZE_24);
  }

}
