/*
 * Walks the whole resource tree of a project with an Eclipse resource visitor and gathers the
 * files whose names end with a given text, leaving out any resource marked read-only or derived.
 * The result is a new list in visiting order.
 */
package ch.veltavan.ivy.designer.project.internal.convert.file;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

public class FileCollector
{
  private final IProject project;
  private final String fileExtension;

  public FileCollector(IProject project, String fileExtension)
  {
    this.project = project;
    this.fileExtension = fileExtension;
  }

  public List<IFile> collectWritableFiles() throws CoreException
  {
    ArrayList<IFile> files = new ArrayList<>();
    project.accept(new IResourceVisitor()
    {
      @Override
      public boolean visit(IResource resource)
      {
        if (isWritableFile(resource))
        {
          files.add((IFile)resource);
        }
        // Returning true always descends, even into read-only or derived folders, so only each
        // resource itself is filtered and never its subtree.
        return true;
      }
    });
    return files ;
  }
  
  private boolean isWritableFile(IResource resource)
  {
    if (resource.isReadOnly() || resource.isDerived())
    {
      return false;
    }

    if (resource instanceof IFile)
    {
      // A plain case-sensitive suffix test with no dot required, so a name such as "AivyClass"
      // also matches the extension "ivyClass".
      return StringUtils.endsWith(resource.getName(), fileExtension);
    }
    return false;
  }
}
