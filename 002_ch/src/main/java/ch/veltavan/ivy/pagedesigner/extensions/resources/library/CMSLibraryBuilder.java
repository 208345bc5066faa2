/*
 * Builds URLs for CMS files: the path below the project's top folder, with a library name made
 * from the pattern and the project's process model version id.
 */
package ch.veltavan.ivy.pagedesigner.extensions.resources.library;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;

public class CMSLibraryBuilder extends AbstractLibraryBuilder
{
  private static final String LIB_NAME_CMS_PATTERN = "xpertivy-{0}-cms";

  public CMSLibraryBuilder(IFile resource)
  {
    super(resource);
  }
  
  @Override
  protected String getResourcePath()
  {
    return String.valueOf(getResourceRelativePath());
  }
  
  @Override
  protected String getLibraryNameSuffix()
  {
    return MessageFormat.format(LIB_NAME_CMS_PATTERN, String.valueOf(getProjectId()));
  }

}
