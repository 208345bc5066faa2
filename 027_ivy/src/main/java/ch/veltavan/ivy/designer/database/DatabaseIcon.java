/*
 * Builds and caches database icons: a base image with a connection-state overlay in the bottom
 * right corner. The base image is the project image the URI points to, or the default database
 * icon when there is none. Images are cached per icon, state and size, and dispose releases the
 * cached composites.
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.database.ConnectionTest.TestState;
import ch.veltavan.ivy.designer.decorator.ImageFileResolver;
import ch.veltavan.ivy.designer.decorator.ResourceFileDecorator;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.swt.icons.IconFactory;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;

class DatabaseIcon
{
  private final IconFactory iconFactory;
  private final Project project;
  /**
   * One composite image per distinct key; each stays alive until dispose is called.
   */
  private final Map<Key, Image> images = new HashMap<>();

  DatabaseIcon(IconFactory iconFactory, Project project)
  {
    this.iconFactory = iconFactory;
    this.project = project;
  }

  Image getIcon(URI icon, TestState state, Size size)
  {
    // The same key returns the same Image instance, so callers must not dispose it themselves.
    return images.computeIfAbsent(new Key(icon, state, size), this::createImage);
  }

  private Image createImage(Key key)
  {
    // Only the composite goes into the cache; dispose does not release these inputs.
    Image baseImage = getBaseImage(key.icon, key.size);
    Image stateImage = getStateImage(key.state, key.size);

    var overlayImage = new DecorationOverlayIcon(baseImage, ImageDescriptor.createFromImage(stateImage),
            IDecoration.BOTTOM_RIGHT);
    // Creates a new SWT image that this cache owns.
    return overlayImage.createImage();
  }

  private Image getBaseImage(URI icon, Size size)
  {
    // A null icon URI falls back to the default database icon of the requested size.
    if (icon != null)
    {
      var image = ImageFileResolver.resolveImage(project, icon);
      return new ResourceFileDecorator(image).icon();
    }
    return iconFactory.getIvyDatabase(size);
  }

  private Image getStateImage(TestState state, Size size)
  {
    Image overlay;
    // The state must not be null, because switching on a null enum throws.
    switch (state)
    {
      case CONNECTING:
        overlay = iconFactory.getIvyConnectingOverlay(size);
        break;
      case ERROR:
        overlay = iconFactory.getIvyErrorOverlay(size);
        break;
      case SUCESSFUL:
        overlay = iconFactory.getIvyOkOverlay(size);
        break;
      case UNKNOWN:
      // Any other value shares the UNKNOWN overlay.
      default:
        overlay = iconFactory.getIvyUnknownOverlay(size);
        break;
    }
    return overlay;
  }

  void dispose()
  {
    images.values().forEach(Resource::dispose);
  }

  /**
   * Cache key that compares icon URI, state and size.
   */
  private static final class Key
  {
    private final URI icon;
    private final TestState state;
    private final Size size;

    public Key(URI icon, TestState state, Size size)
    {
      this.icon = icon;
      this.state = state;
      this.size = size;
    }

    @Override
    public int hashCode()
    {
      // Hashes the same three fields that equals compares.
      return Objects.hash(icon, size, state);
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (getClass() != obj.getClass())
      {
        return false;
      }
      Key other = (Key) obj;
      // The URI is compared by equals, while size and state are compared by identity.
      if (Objects.equals(icon, other.icon) && size == other.size && state == other.state)
      {
        return true;
      }
      return false;
    }
  }
}
