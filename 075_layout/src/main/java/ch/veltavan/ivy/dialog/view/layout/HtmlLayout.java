/*
 * Models one HTML page layout, either backed by an existing workspace file or known only by name
 * and project so it can be created later from bundled classpath templates. createIfNotExists
 * copies the layout template and the shared footer include into the project's webContent/layouts
 * folder. It then points the instance at the new file and rewrites the documentation tokens in it
 * to concrete base URLs. Both base URLs are fixed when the class loads.
 */
package ch.veltavan.ivy.dialog.view.layout;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class HtmlLayout
{
  private static final Logger LOGGER = Logger.getLogger(HtmlLayout.class);
  private final static String LAYOUTS = "layouts";
  private static final IPath WEB_CONTENT_PATH = new Path("webContent");
  /**
   * Project-relative folder webContent/layouts, also used by HtmlLayoutProvider to search for
   * existing layouts.
   */
  static final IPath LAYOUT_FOLDER_PATH = WEB_CONTENT_PATH.append(LAYOUTS);

  public static final String PORTAL_GUIDE_TOKEN = "@portal-guide@";
  public static final String DESIGNER_GUIDE_TOKEN = "@designer-guide@";
  /**
   * Computed once at class initialization, so the Advisor must already be available when this
   * class is first touched.
   */
  private static final String PORTAL_BASE_URL = getDocPortalBaseUrl() + "/portal-developer-guide";
  private static final String DESIGNER_BASE_URL = Advisor.getAdvisor().getDocBaseUrl() + "/designer-guide";

  private IFile layout;
  private final String layoutName;
  private IProject project;

  private interface Includes
  {
    String SHARED = "shared/includes";

    /**
     * Shared files copied next to every newly created layout, below layouts/includes.
     */
    List<String> SHARED_RESOURCES = List.of(
            SHARED + "/footer.xhtml");
  }

  public HtmlLayout(IFile layout)
  {
    this.layout = layout;
    // Drops the last extension, e.g. "frame-10.xhtml" becomes "frame-10"; a name without a dot
    // stays whole.
    this.layoutName = StringUtils.substringBeforeLast(layout.getName(), ".");
  }

  public HtmlLayout(String layoutName, IProject project)
  {
    this.layoutName = StringUtils.substringBeforeLast(layoutName, ".");
    this.project = project;
  }

  public String getName()
  {
    return layoutName;
  }

  public String getRelativePathToWebContent()
  {
    if (layout == null)
    {
      return "";
    }
    // Strips the first project-relative segment, e.g. "webContent/layouts/basic-10.xhtml" becomes
    // "/layouts/basic-10.xhtml".
    return "/" + layout.getProjectRelativePath().removeFirstSegments(1).toPortableString();
  }

  public boolean exists()
  {
    if (layout != null)
    {
      return layout.exists();
    }
    return false;
  }

  public void createIfNotExists()
  {
    // File-backed layouts have no project, so only name-based layouts that are still missing get
    // created.
    if (exists() || project == null)
    {
      return;
    }

    var layoutFolder = project.getFolder(LAYOUT_FOLDER_PATH);

    String sourceTemplatePath = layoutName + "/" + layoutName + ".xhtml";
    copyTemplateContent(layoutFolder, List.of(sourceTemplatePath));
    var includeFolder = layoutFolder.getFolder("includes");
    copyTemplateContent(includeFolder, Includes.SHARED_RESOURCES);
    layout = layoutFolder.getFile(layoutName + ".xhtml");
    // Runs after the copy so the tokens are rewritten in the project copy; a failure here only
    // logs a warning.
    replaceDocTokens(layout);
  }

  private void replaceDocTokens(IFile file)
  {
    try (var fileIS = file.getContents()) {
      var template = new String(fileIS.readAllBytes(), StandardCharsets.UTF_8);
      template = template.replace(PORTAL_GUIDE_TOKEN, PORTAL_BASE_URL);
      template = template.replace(DESIGNER_GUIDE_TOKEN, DESIGNER_BASE_URL);
      try (var newContentIS = new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8))) {
          // Forces the write even if the workspace is out of sync with disk, and keeps no local
          // history.
          file.setContents(newContentIS, true, false, null);
      }
    } catch (Exception ex) {
      LOGGER.warn("Couldn't replace documentation links in layout template: " + file.getName(), ex);
    }
  }

  private static String getDocPortalBaseUrl()
  {
    // Replaces every "doc" occurrence in the Advisor base URL, then appends "/doc".
    return Advisor.getAdvisor().getDocBaseUrl().replace("doc", "portal") + "/doc";
  }

  private void copyTemplateContent(IFolder targetTemplateFolder, List<String> resourcePath)
  {
    for (var resource : resourcePath)
    {
      // Templates are read from the classpath root under layouts/, e.g.
      // "/layouts/shared/includes/footer.xhtml".
      try (var is = HtmlLayout.class.getResourceAsStream("/" + LAYOUTS + "/" + resource))
      {
        String file = StringUtils.substringAfterLast(resource, "/");
        var targetRes = targetTemplateFolder.getFile(file);
        var container = targetRes.getParent();
        if (!container.exists())
        {
          EclipseResourceUtil.createContainers(container, true, true);
        }
        // Existing files are left untouched, so a footer the user already edited is not
        // overwritten.
        if (!targetRes.exists())
        {
          targetRes.create(is, IResource.NONE, new NullProgressMonitor());
        }
      }
      catch (Exception ex)
      {
        // The first failing resource stops the loop and is rethrown unchecked with its path.
        throw new RuntimeException("Failed to supply project resources " + resource, ex);
      }
    }
  }

}
