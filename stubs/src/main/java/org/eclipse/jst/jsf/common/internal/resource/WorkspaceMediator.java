// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.resource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** Reads files of the workspace. */
public class WorkspaceMediator
{
  /** the file at the workspace path, or null when there is none */
  public IFile getFile(IProject project, IPath path)
  {
    IFile file = path.segmentCount() > 1 && path.isAbsolute()
            ? project.getWorkspace().getRoot().getFile(path)
            : project.getFile(path);
    return file.exists() ? file : null;
  }
}
