/*
 * Resolves a JSF resource reference, given as a name plus an optional library, from a view file to
 * a workspace file. getResourceFile picks the lookup from the library. With no library it tries
 * the dialog's own resources folder next to the view, then the project's webContent. The ivy-cms,
 * ivy-dialog and ivy-webcontent libraries go to the CMS, the dialog resources and webContent. Any
 * other library is looked up under webContent/resources/<library>. webContent lookups search the
 * view's project and its required projects, while dialog lookups search only the folder holding
 * the view.
 */
package ch.veltavan.ivy.dialog.jsf.ui;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.cm.exec.util.ContentObjectNavigationUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.project.IvyProjectUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class JsfResourceDesignerUtil
{
  public final static String LIBRARY = "library";
  public final static String NAME = "name";

  private final static Path RESOURCES_PATH = new Path("resources");
  private final static Path WEB_CONTENT_PATH = new Path("webContent");

  public static IFile getResourceFile(IFile viewFile, String name, String library)
  {
    // isEmpty treats both null and "" as no library; for name "logo.png" the lookup tries
    // <viewFolder>/resources/logo.png first and falls back to webContent/logo.png only when that
    // yields null.
    if (StringUtils.isEmpty(library))
    {
      IFile imgFile = getDialogResourceFile(viewFile, name);
      if (imgFile == null)
      {
        imgFile = getWebcontentFile(viewFile, name);
      }
      return imgFile;
    }
    
    // The library is lowercased with the default locale before matching, so "IVY-CMS" also selects
    // the CMS lookup.
    switch (library.toLowerCase())
    {
      case "ivy-cms":
        return getCmsFile(viewFile, name);
        
      case "ivy-dialog":
        return getDialogResourceFile(viewFile, name);
        
      case "ivy-webcontent":
        return getWebcontentFile(viewFile, name);

      default:
        // For library "css" and name "main.css" this resolves webContent/resources/css/main.css.
        return getWebcontentResourceFile(viewFile, name, library);
    }
  }

  private static IFile getWebcontentResourceFile(IFile file, String name, String libraryName)
  {
    IPath webContentResource = WEB_CONTENT_PATH.append(RESOURCES_PATH);
    IPath path = webContentResource.append(libraryName).append(name);
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(file);
    return IvyProjectUtil.findFileInProjectAndRequiredProjects(ivyProject, path);
  }

  private static IFile getWebcontentFile(IFile file, String name)
  {
    IPath path = WEB_CONTENT_PATH.append(name);
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(file);
    return IvyProjectUtil.findFileInProjectAndRequiredProjects(ivyProject, path);
  }

  private static IFile getDialogResourceFile(IFile file, String name)
  {
    IPath path = RESOURCES_PATH.append(name);
    // The path is relative to the folder containing the view file, not to the project root.
    return findFile(file.getParent(), path);
  }

  private static IFile findFile(IContainer container, IPath path)
  {
    IResource resource = container.findMember(path);
    // findMember can also return folders or null; anything that is not a file yields null.
    return resource instanceof IFile ? (IFile) resource : null;
  }

  private static IFile getCmsFile(IFile file, String name)
  {
    // CMS paths are absolute: "Images/logo" becomes "/Images/logo", while "/Images/logo" is left
    // unchanged.
    String imgCmsPath = Strings.CS.prependIfMissing(name, "/");
    ContentObject contentObject = ContentObjectNavigationUtil.findContentObject(file, imgCmsPath);
    if (contentObject == null)
    {
      return null;
    }
    List<ContentObjectValue> covs = contentObject.values();
    if (covs.isEmpty())
    {
      return null;
    }
    // Only the first value of the content object is turned into a file; an object without values
    // gives null above.
    return ContentManagementNavigationUtil.toIFile(covs.get(0));
  }
}
