/*
 * Each constant carries the key that appears inside library names written by LibraryBuilder and
 * read back by the parsers.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

/**
 * The types of libraries which can be provided by the {@link ResourceHandler}.
 */
public enum LibraryType
{
  CMS("cms"),
  WEB_CONTENT("webContent"),
  BRANDING("branding"),
  HTML_DIALOG("htmlDialog"),
  COMPONENT("component"),
  PRIMEFACES("primefaces");

  private final String libraryType;

  LibraryType(String libraryType)
  {
    this.libraryType = libraryType;
  }

  public String libraryType()
  {
    return libraryType;
  }

  /**
   * Exact, case-sensitive match on the key, so "htmlDialog" gives HTML_DIALOG but "htmldialog" or
   * null gives null; callers must handle null for unknown keys.
   */
  public static LibraryType of(String libraryType)
  {
    for (LibraryType type : LibraryType.values())
    {
      if (type.libraryType().equals(libraryType))
      {
        return type;
      }
    }
    return null;
  }
}
