// Stand-in for the Eclipse web tools (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;

/** The deployed view of projects: the web root is the project's "webContent" folder. */
public final class ComponentCore
{
  private ComponentCore()
  {
  }

  public static IVirtualComponent createComponent(IProject project)
  {
    return () -> folder(project.getFolder("webContent"));
  }

  private static IVirtualFolder folder(IFolder folder)
  {
    return new IVirtualFolder()
    {
      @Override
      public IFolder getUnderlyingFolder()
      {
        return folder;
      }

      @Override
      public IVirtualFile getFile(IPath path)
      {
        IFile file = folder.getFile(path);
        return new IVirtualFile()
        {
          @Override
          public boolean exists()
          {
            return file.exists();
          }

        };
      }
    };
  }
}
