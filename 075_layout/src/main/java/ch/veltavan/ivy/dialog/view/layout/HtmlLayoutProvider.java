/*
 * Collects the layouts a project can choose from: every .xhtml file under webContent/layouts in
 * the project and its required projects, plus each built-in default that none of those files
 * matches by name. Missing defaults become name-only HtmlLayouts that can be created on demand.
 */
package ch.veltavan.ivy.dialog.view.layout;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class HtmlLayoutProvider
{

  private static List<String> DEFAULT_LAYOUTS = Arrays.asList(
          "basic-10.xhtml", "frame-10.xhtml", "frame-10-right.xhtml", "frame-10-full-width.xhtml");

  public List<HtmlLayout> getHtmlLayouts(IIvyProject ivyProject)
  {
    List<HtmlLayout> layouts = new ArrayList<>();
    List<IFile> layoutFiles =
            IvyProjectUtil.findFilesInProjectAndRequiredProjects(ivyProject, HtmlLayout.LAYOUT_FOLDER_PATH, ".xhtml");
    for (IFile layout : layoutFiles)
    {
      layouts.add(new HtmlLayout(layout));
    }

    for (String defaultTemplate : DEFAULT_LAYOUTS)
    {
      // Matching is by file name only, so a same-named file in any required project hides the
      // default.
      boolean existsTemplate = existsTemplate(defaultTemplate, layoutFiles);
      if (!existsTemplate)
      {
        // With no project, the default layout still appears, but its createIfNotExists returns
        // without doing anything.
        IProject project = ivyProject != null ? ivyProject.getProject() : null;
        layouts.add(new HtmlLayout(defaultTemplate, project));
      }
    }
    return layouts;
  }

  private static boolean existsTemplate(String layoutFileName, List<IFile> layoutFiles)
  {
    boolean defaultTempalteExists = false;
    for (IFile layout : layoutFiles)
    {
      if (layoutFileName.equals(layout.getName()))
      {
        defaultTempalteExists = true;
        break;
      }
    }
    return defaultTempalteExists;
  }
}
