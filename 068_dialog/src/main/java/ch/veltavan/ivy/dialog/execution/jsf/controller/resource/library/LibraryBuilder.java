/*
 * Builds library names in the form "xpertivy-[pmvId-]type[-htmlDialogId]", which
 * IvyResourceLibraryNameParser reads back. For example, HTML_DIALOG with process model version id
 * 42 and dialog id "abc" gives "xpertivy-42-htmlDialog-abc".
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.LibraryType;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds resource library names.
 */
public class LibraryBuilder
{
  public static final String DELIMITER = "-";
  public static final String IVY_PARSED_RESOURCE_PREFIX = "xpertivy"+DELIMITER;
  private final LibraryType libraryType;
  private Long pmvId;
  private String htmlDialogId;

  private LibraryBuilder(LibraryType libraryType)
  {
    this.libraryType = libraryType;
  }
  
  public static LibraryBuilder create(LibraryType libraryType)
  {
    API.checkNotNull(libraryType, "libraryType");
    return new LibraryBuilder(libraryType);
  }
  
  public LibraryBuilder htmlDialogId(String hdId)
  {
    this.htmlDialogId = hdId;
    return this;
  }
  
  public LibraryBuilder pmv(IProcessModelVersion pmv)
  {
    // A null version leaves the id unset, so its segment is left out; the parser accepts a name
    // without it only for BRANDING.
    if (pmv != null)
    {
      pmvId = pmv.getId();
    }
    return this;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(IVY_PARSED_RESOURCE_PREFIX);
    if (pmvId != null)
    {
      builder.append(pmvId);
      builder.append(DELIMITER);
    }
    builder.append(libraryType.libraryType());
    // A blank dialog id adds no segment, so the parser then finds no trailing part.
    if (StringUtils.isNotBlank(htmlDialogId))
    {
      builder.append(DELIMITER);
      builder.append(htmlDialogId);
    }
    return builder.toString();
  }
}
