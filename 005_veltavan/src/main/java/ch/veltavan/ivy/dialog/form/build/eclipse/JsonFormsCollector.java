/*
 * Visitor that gathers form JSON files, for a full walk of a project or for a resource delta.
 * Traversal enters the project and only those folders whose first path segment is src_hd, and
 * skips every other subtree. Matching files accumulate in formJson, which the builder reads once
 * the walk is done.
 */
package ch.veltavan.ivy.dialog.form.build.eclipse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

class JsonFormsCollector implements IResourceVisitor , IResourceDeltaVisitor
{
  List<IResource> formJson = new ArrayList<>();

  @Override
  public boolean visit(IResource resource) throws CoreException
  {
    if (JsonFormResource.isFormJson(resource))
    {
      formJson.add(resource);
    }
    // Files have no children, so false here only ends descent; a folder such as lib/forms is
    // pruned with all its content.
    return JsonFormResource.inSrcHD(resource);
  }

  @Override
  public boolean visit(IResourceDelta delta) throws CoreException
  {
    IResource resource = delta.getResource();
    if (JsonFormResource.isFormJson(resource))
    {
      // Delta kinds are bit flags, hence the masked test; removed files are neither collected nor
      // rebuilt.
      if ((delta.getKind() & IResourceDelta.ADDED) == IResourceDelta.ADDED ||
           (delta.getKind() & IResourceDelta.CHANGED) == IResourceDelta.CHANGED)
      {
        formJson.add(resource);
      }
      else
      {
        delta.getKind();
      }
      return true;
    }
    return JsonFormResource.inSrcHD(resource);
  }

  public static class JsonFormResource
  {
    public static boolean inSrcHD(IResource resource)
    {
      if (resource instanceof IProject)
      {
        return true;
      }
      else if (resource instanceof IFolder)
      {
        // For src_hd/a/b the first segment is src_hd, so the walk continues below it.
        var firstPart = resource.getProjectRelativePath().segment(0);
        return Objects.equals(firstPart, "src_hd");
      }
      return false;
    }

    public static boolean isFormJson(IResource resource)
    {
      if (resource instanceof IFile && resource.getName().endsWith(".f.json"))
      {
        return true;
      }
      return false;
    }
  }
}
