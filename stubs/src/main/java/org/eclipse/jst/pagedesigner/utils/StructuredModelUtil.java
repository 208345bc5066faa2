// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

/** Finds the workspace file and project of a structured model. */
public final class StructuredModelUtil
{
  private StructuredModelUtil()
  {
  }

  /** the workspace file the model was read from (its base location), or null */
  public static IFile getFileFor(IStructuredModel model)
  {
    if (model == null || model.getBaseLocation() == null)
    {
      return null;
    }
    IPath path = new Path(model.getBaseLocation());
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    if (path.segmentCount() < 2)
    {
      return null;
    }
    IFile file = root.getFile(path);
    if (file.exists())
    {
      return file;
    }
    IFile[] files = root.findFilesForLocationURI(path.toFile().toURI());
    return files.length > 0 ? files[0] : file;
  }

  /** the project of the model's file, or null */
  public static IProject getProjectFor(IStructuredModel model)
  {
    IFile file = getFileFor(model);
    return file == null ? null : file.getProject();
  }
}
