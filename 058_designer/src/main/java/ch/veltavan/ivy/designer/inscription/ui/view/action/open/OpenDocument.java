/*
 * Opens a document reference: http and https URLs and absolute file paths go to the system shell
 * opener, and any other value is opened as a project-relative file in a workbench editor.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.open;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.shell.Shell;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.ide.IDE;

public class OpenDocument
{
  private final Project project;

  public OpenDocument(Project project)
  {
    this.project = project;
  }

  public void open(String url)
  {
    if (StringUtils.isBlank(url))
    {
      // Blank input, including null, is ignored.
      return;
    }
    try
    {
      if (isHttpOrHttps(url))
      {
        Shell.open(url);
        return;
      }
      File file = new File(url);
      if (file.isAbsolute())
      {
        Shell.open(url);
        return;
      }

      var iProject = IIvyProject.of(project).getProject();
      var iFile = iProject.getFile(new Path(url));
      IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), iFile);
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Could not open document "+url, ex);
    }
  }

  public static boolean isHttpOrHttps(String url)
  {
    var lowerCase = url.toLowerCase();
    if (!lowerCase.startsWith("http:") && !lowerCase.startsWith("https:"))
    {
      return false;
    }
    return true;
  }
}
