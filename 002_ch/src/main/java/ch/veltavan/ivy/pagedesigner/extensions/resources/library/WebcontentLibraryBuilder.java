/*
 * Builds URLs for webContent files: the path below the project's top folder, unchanged, plus a
 * library name carrying the project's process model version id.
 */
package ch.veltavan.ivy.pagedesigner.extensions.resources.library;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class WebcontentLibraryBuilder extends AbstractLibraryBuilder
{
  private static final String LIB_NAME_WEB_CONTENT_PATTERN = "xpertivy-{0}-webContent";

  public WebcontentLibraryBuilder(IFile resource)
  {
    super(resource);
  }
  
  @Override
  protected String getResourcePath()
  {
    // For example, /proj/webContent/css/x.css yields css/x.css.
    IPath resourcesPath = getResourceRelativePath();
    return String.valueOf(resourcesPath);
  }
  
  @Override
  protected String getLibraryNameSuffix()
  {
    return MessageFormat.format(LIB_NAME_WEB_CONTENT_PATTERN, String.valueOf(getProjectId()));
  }

}
