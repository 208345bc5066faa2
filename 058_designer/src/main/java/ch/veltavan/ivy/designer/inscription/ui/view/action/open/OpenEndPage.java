/*
 * Opens the page behind a process end page reference. URIs with a file extension are files under
 * the project's webContent folder and are created from a template when missing. Other URIs are CMS
 * page paths handed to OpenCmsEditor. The first constructor derives the folder, CMS and
 * immutability from the project, and the second takes them directly.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.open;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.log.Logger;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.ide.IDE;

public class OpenEndPage
{
  private static final Logger LOGGER = Logger.getLogger(OpenEndPage.class);

  private final ch.veltavan.ivy.process.model.Process process;
  private final IFolder webContentDir;
  private final ContentManagementSystem cms;
  private final boolean immutable;

  public OpenEndPage(Project project, ch.veltavan.ivy.process.model.Process process)
  {
    this.process = process;
    IIvyProject ivyProject = IIvyProject.of(project);
    this.webContentDir = ivyProject.getProject().getFolder("webContent");
    this.cms = ContentManagementManager.instance().cms(ch.veltavan.ivy.application.project.Project.of(project));
    this.immutable = ivyProject.isImmutable();
  }

  public OpenEndPage(ch.veltavan.ivy.process.model.Process process, IFolder webContentDir,
          ContentManagementSystem cms, boolean immutable)
  {
    this.process = process;
    this.webContentDir = webContentDir;
    this.cms = cms;
    this.immutable = immutable;
  }

  public void open(String pageUri)
  {
    if (TemplateUrl.hasExtension(pageUri))
    {
      openWebContent(pageUri);
    }
    else
    {
      openCmsAction(pageUri);
    }
  }

  public void openCmsAction(String pageUri)
  {
    var editor = new OpenCmsEditor(process.getFullQualifiedName(), cms, pageUri, immutable);
    var shell = EclipseUiUtil.getShell();
    // The URI returned by call is not used here.
    editor.call(shell);
  }

  public void openWebContent(String pageUri)
  {
    try
    {
      IFile webContentFile = getDirectory(pageUri).getFile(pageUri);
      if (!webContentFile.exists())
      {
        // Archived projects cannot hold new files, so a missing page is only logged.
        if (immutable)
        {
          LOGGER.warn("Can not create webContent file in archive mode (.iar)");
          return;
        }
        // Parent folders are created first because IFile.create fails when the parent does not
        // exist.
        EclipseResourceUtil.ensureFolderExistence((IFolder) webContentFile.getParent());
        String defaultContent = PageEditorHelper.createDefaultContent(webContentFile);
        // The file gets its extension's template encoded as UTF-8, or empty content for other
        // extensions; true forces creation even if the local file system is out of sync.
        webContentFile.create(new ByteArrayInputStream(defaultContent.getBytes(StandardCharsets.UTF_8)), true, null);
      }
      IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), webContentFile);
    }
    catch (CoreException ex)
    {
      // Creation and editor failures are logged and not rethrown.
      LOGGER.error("Could not open webContent file: ", ex);
    }
  }

  private IFolder getDirectory(String pageUri)
  {
    // xhtml pages without an explicit folder are placed in the view folder
    if (!pageUri.startsWith("view") && pageUri.endsWith(".xhtml"))
    {
      // Example: "start.xhtml" resolves to view/start.xhtml, while "view/start.xhtml" is not
      // prefixed a second time.
      return webContentDir.getFolder("view");
    }
    // Other files, such as "style.css", stay directly under webContent.
    return webContentDir;
  }
}
