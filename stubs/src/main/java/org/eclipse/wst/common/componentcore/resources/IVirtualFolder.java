// Stand-in for the Eclipse web tools (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

/** A folder of the deployed view of a project. */
public interface IVirtualFolder
{
  IFolder getUnderlyingFolder();

  /** the file at the path relative to this folder */
  IVirtualFile getFile(IPath path);
}
