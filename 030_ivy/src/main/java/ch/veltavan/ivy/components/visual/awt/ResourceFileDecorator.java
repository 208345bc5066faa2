/*
 * Supplies a decorator icon read from an image file in the Eclipse workspace, addressed by a res
 * URI whose first path segment names the project. The nested Resolver creates instances and builds
 * such URIs, and the constructor resolves the URI once to a file in that project or one of its
 * required projects. icon() loads lazily and reloads when the file's modification stamp changes.
 * It scales the image to size() and falls back to a 24-pixel error icon when no file was found or
 * reading fails.
 */
package ch.veltavan.ivy.components.visual.awt;

import ch.veltavan.awtExt.bpmnIcons.decorator.DecoratorIcon;
import ch.veltavan.awtExt.bpmnIcons.decorator.DecoratorIconResolver;
import ch.veltavan.awtExt.icons.IconFactory;
import ch.veltavan.icons.Size;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.icon.decorator.DecoratorFactory;
import ch.veltavan.log.Logger;

import java.io.InputStream;
import java.net.URI;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class ResourceFileDecorator implements DecoratorIcon
{

  private static final Logger LOGGER = Logger.getPackageLogger(ResourceFileDecorator.class);
  private final IFile imageFile;
  /**
   * Stamp of the last successful load; it is set only in loadIcon, so after a failed read
   * fileHasChanged keeps reporting a change and each icon() call retries.
   */
  private long currentModificationStamp = -1;
  private Icon icon;
  private final URI uri;

  private ResourceFileDecorator(URI uri)
  {
    // Resolved once; a null file stays null for this instance, so a file added later is not picked
    // up.
    this.imageFile = resolveImageFile(uri);
    this.uri = uri;
  }

  private static IFile resolveImageFile(URI uri)
  {
    IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
    String schemeSpecificPart = uri.getSchemeSpecificPart();

    // cut off the query part
    String path = StringUtils.substringBefore(schemeSpecificPart, "?");
    // For example res:/Proj/icons/a.png gives segment Proj as the project and icons/a.png as the
    // path relative to it.
    IPath resPath = new Path(path);
    IProject iProject = workspaceRoot.getProject(resPath.segment(0));
    return resolveImageFile(iProject, resPath.makeRelativeTo(iProject.getFullPath()));
  }

  // looks in the project itself first, then in its required projects
  private static IFile resolveImageFile(IProject iProject, IPath projectRelativePath)
  {
    IProcessModelVersion pmv = IProcessModelVersion.of(iProject);
    // The project's own version comes first in the stream, so its file wins over a same-named file
    // in a required project; no match yields null.
    return Stream.concat(Stream.of(pmv), pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED).stream())
            .map(related -> related.getProject())
            .map(relatedIProject -> getFile(relatedIProject, projectRelativePath))
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);
  }

  private static IFile getFile(IProject iProject, IPath projectRelativePath)
  {
    IFile file = iProject.getFile(projectRelativePath);
    if (file.exists())
    {
      return file;
    }
    return null;
  }

  @Override
  public URI uri()
  {
    return uri;
  }

  @Override
  public Icon icon()
  {
    if (icon==null || fileHasChanged())
    {
      // With no file, fileHasChanged is always false, so the error icon is cached after the first
      // call.
      if (imageFile == null)
      {
        this.icon = loadErrorIcon();
      }
      else
      {
        this.icon = loadIcon();
      }
    }
    return icon;
  }

  private boolean fileHasChanged()
  {
    if (imageFile != null)
    {
      if (currentModificationStamp != imageFile.getModificationStamp())
      {
        return true;
      }
    }
    return false;
  }

  private Icon loadIcon()
  {
    try(InputStream content = imageFile.getContents())
    {
      byte[] byteArray = IOUtils.toByteArray(content);
      ImageIcon newIcon = new ImageIcon(byteArray, imageFile.getFullPath().toString());
      this.icon = scaleIcon(newIcon, size());
      currentModificationStamp = imageFile.getModificationStamp();

    }
    catch (Exception ex)
    {
      LOGGER.error("Could not load decorator icon from " + imageFile, ex);
      return loadErrorIcon();
    }
    return this.icon;
  }

  private static Icon scaleIcon(ImageIcon icon, int size)
  {
    // Scales the longer side to size and keeps the ratio with integer division: a 48x32 image at
    // size 24 becomes 24 wide and 16 high.
    int maxSize = Math.max(icon.getIconHeight(), icon.getIconWidth());
    if (maxSize == size)
    {
      return icon;
    }
    int height = icon.getIconHeight() * size / maxSize;
    int width = icon.getIconWidth() * size / maxSize;
    java.awt.Image scaledImage = icon.getImage().getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH);
    icon = new ImageIcon(scaledImage);
    return icon;
  }

  private static ImageIcon loadErrorIcon()
  {
    return (ImageIcon) IconFactory.SINGLETON.getError(Size.SIZE_24);
  }

  public static final class Resolver extends DecoratorIconResolver
  {
    public static final String SCHEME = "res";

    private static final Resolver INSTANCE = new Resolver();

    @Override
    protected DecoratorIcon create(URI uri)
    {
      return new ResourceFileDecorator(uri);
    }

    public URI createUri(Object artifact)
    {
      IFile iFile = (IFile) artifact;
      // Produces a path relative to the project, without the project name; toAbsolute adds it
      // back.
      return toUri(SCHEME, "/" + iFile.getProjectRelativePath().toString());
    }

    /**
     * Prefixes the supplied value to the scheme-specific part: res:/icons/a.png with Proj becomes
     * the path /Proj/icons/a.png, the form resolveImageFile expects.
     */
    public URI toAbsolute(URI relativUri, Supplier<String> property)
    {
      String schemeSpecificPart = relativUri.getSchemeSpecificPart();
      schemeSpecificPart = property.get() + schemeSpecificPart;
      return toUri(SCHEME, "/" + schemeSpecificPart);
    }

    public static void register()
    {
      DecoratorFactory.registerResolver(SCHEME, Icon.class, INSTANCE);
    }
  }

}
