// Stand-in for the Eclipse web tools (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IFile;

/** A file of the deployed view of a project. */
public interface IVirtualFile
{
  boolean exists();
}
