/*
 * Decides whether a workspace resource lies in a Java source folder of an Ivy project.
 * isInsideSourceFolder first rules out cheap cases by looking only at the top-level folder of the
 * resource's project-relative path. Only then does it ask getSourceFolders for the project's
 * configured source folders and test whether one of them is a path prefix of the resource.
 */
package ch.veltavan.ivy.java.tree;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class JavaProjectTreeNodeUtils {
  private static final String HIDDEN_RESOURCE_PREFIX = ".";
  private static final Set<String> IGNORED_BASE_FOLDERS;
  static {
    IGNORED_BASE_FOLDERS = new HashSet<>();
    IGNORED_BASE_FOLDERS.add("src_dataClasses");
    IGNORED_BASE_FOLDERS.add("src_hd");
    IGNORED_BASE_FOLDERS.add("src_wsproc");
    IGNORED_BASE_FOLDERS.add("config");
    IGNORED_BASE_FOLDERS.add("cms");
    IGNORED_BASE_FOLDERS.add("classes");
    IGNORED_BASE_FOLDERS.add("processes");
  }
  
  public static boolean isInsideSourceFolder(IResource resource)
  {
    IPath projectRelativePath = resource.getProjectRelativePath();
    // An empty project-relative path means the resource is a project or the workspace root, so
    // there is no base folder to test.
    if (projectRelativePath.segmentCount() == 0)
    {
      return false;
    }
    String baseFolder = projectRelativePath.segment(0);
    if (IGNORED_BASE_FOLDERS.contains(baseFolder) || baseFolder.startsWith(HIDDEN_RESOURCE_PREFIX))
    {
      return false;
    }
    for (IFolder sourceFolder : getSourceFolders(resource))
    {
      // isPrefixOf compares whole segments, so src matches src/a/B.java but not src2/B.java.
      if (sourceFolder.getProjectRelativePath().isPrefixOf(projectRelativePath))
      {
        return true;
      }
    }
    return false;
  }

  private static List<IFolder> getSourceFolders(IResource resource) {
    try
    {
      IProject project = resource.getProject();
      // Missing or closed projects, non-Ivy projects and projects without a process model version
      // all give an empty list, so isInsideSourceFolder returns false for them.
      if (project.exists() && project.isOpen())
      {
        IIvyProject ivyProject = IIvyProject.of(project);
        if (ivyProject != null && IProcessModelVersion.of(ivyProject.project()) != null)
        {
        IJavaConfiguration javaConfiguration = IJavaConfiguration.of(ivyProject.project());
        return javaConfiguration.getSourceFolders();
        }
      }
      return Collections.emptyList();
    }
    catch (Exception ex)
    {
      // Failures while reading the configuration surface as an unchecked exception rather than as
      // a false answer.
      throw new IvyRuntimeException(ex);
    }
  }
}
