/*
 * Builds URLs for dialog resources by splitting the relative path at the first occurrence of
 * "resources". The part after it is the resource path, and the part before it, with slashes turned
 * into dots, names the dialog in the library name.
 */
package ch.veltavan.ivy.pagedesigner.extensions.resources.library;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class HtmlDialogLibraryBuilder extends AbstractLibraryBuilder
{
  private static final String LIB_HTML_DIALOG_PATTERN = "xpertivy-{0}-htmlDialog-{1}";
  
  private static final String RESOURCES_FOLDER = "resources";

  public HtmlDialogLibraryBuilder(IFile resource)
  {
    super(resource);
  }
  
  @Override
  protected String getResourcePath()
  {
    String resourcesPath = String.valueOf(getResourceRelativePath());
    // Matches the first "resources" anywhere in the text, even inside a longer folder name; if it
    // is absent, the path becomes empty.
    IPath sourcePath = new Path(StringUtils.substringAfter(resourcesPath, RESOURCES_FOLDER));
    return String.valueOf(sourcePath);
  }
  
  @Override
  protected String getLibraryNameSuffix()
  {
    String resourcesPath = String.valueOf(getResourceRelativePath());
    IPath dialogPath = new Path(StringUtils.substringBefore(resourcesPath, RESOURCES_FOLDER));
    String dialogId = String.valueOf(dialogPath).replace("/", ".");
    
    return MessageFormat.format(LIB_HTML_DIALOG_PATTERN, String.valueOf(getProjectId()), dialogId);
  }

}
