package ch.veltavan.ivy.pagedesigner.extensions.resources;

import ch.veltavan.ivy.dialog.jsf.ui.JsfResourceDesignerUtil;
import ch.veltavan.ivy.pagedesigner.extensions.resources.library.CMSLibraryBuilder;
import ch.veltavan.ivy.pagedesigner.extensions.resources.library.HtmlDialogLibraryBuilder;
import ch.veltavan.ivy.pagedesigner.extensions.resources.library.ILibraryBuilder;
import ch.veltavan.ivy.pagedesigner.extensions.resources.library.WebcontentLibraryBuilder;

import org.eclipse.core.resources.IFile;

/**
 * Maps a designer file and a JSF resource name/library to a full designer URL; the folder the
 * resource lives in picks the library naming.
 */
@SuppressWarnings("restriction")
public final class JsfResourceManager
{
  private static final String BACK_SLASH = "\\";

  private JsfResourceManager()
  {

  }

  /**
   * Get the URL of the file given its file in URL-format
   *
   * @param fileView
   *          The current view has to set as parameter (html/cern page).
   * @param name resources path
   * @param library
   * @return Full URL of the file resource.
   */
  public static String getResourceURL(IFile fileView, String name, String library)
  {
    // Both arguments must be non-null; a backslash in either, or a name that resolves to no file,
    // yields an empty string.
    if (isValidPath(name) && isValidPath(library))
    {
      IFile resourceFile= JsfResourceDesignerUtil.getResourceFile(fileView, name, library);

      if (resourceFile == null)
      {
        return "";
      }

      return initLibraryBuilder(resourceFile).build();
    }

    return "";
  }
  
  private static boolean isValidPath(String path)
  {
    return !path.contains(BACK_SLASH);
  }

  private static ILibraryBuilder initLibraryBuilder(IFile resourceFile)
  {
    // Dropping the first segment (the project) leaves the project-relative path; anything not
    // under cms or webContent is built as an HTML dialog resource.
    String resourceRelativePath = String.valueOf(resourceFile.getFullPath().removeFirstSegments(1));
    if (resourceRelativePath.startsWith("cms"))
    {
      return new CMSLibraryBuilder(resourceFile);
    }
    else if (resourceRelativePath.startsWith("webContent"))
    {
      return new WebcontentLibraryBuilder(resourceFile);
    }
    return new HtmlDialogLibraryBuilder(resourceFile);
  }

}
