/*
 * Base for the library builders. build() joins a subclass's resource path and library name into a
 * full resource URL, then appends a millisecond timestamp parameter, so repeated calls for the
 * same file give differing URLs.
 */
package ch.veltavan.ivy.pagedesigner.extensions.resources.library;

import ch.veltavan.ivy.pagedesigner.extensions.resources.ResourceUrlUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public abstract class AbstractLibraryBuilder implements ILibraryBuilder
{
  private final IFile resource;
  
  public AbstractLibraryBuilder(IFile resource)
  {
    this.resource = resource;
  }

  @Override
  public final String build()
  {
    // The ampersand is XML-escaped here.
    String timestamp = "&amp;timestamp=" + new Date().getTime();
    return ResourceUrlUtils.getResourceFullUrl(getResourcePath(), getLibraryNameSuffix())+timestamp;
  }

  protected IPath getResourceRelativePath()
  {
    IPath fullPath = resource.getFullPath();
    // Drops the project and top folder, e.g. /proj/cms/img/a.png becomes img/a.png.
    return fullPath.removeFirstSegments(2);
  }
  
  protected long getProjectId()
  {
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(resource.getProject());
    return ivyProject.getProcessModelVersion().getId();
  }
  
  protected abstract String getResourcePath();

  protected abstract  String getLibraryNameSuffix();

}
