/*
 * Picks the parser for a resource request. The PrimeFaces check runs first, then the request's
 * "ln" parameter is read as an ivy library name, and if neither is valid a fallback parser is
 * returned. getInstanceFor never returns null, so callers test isValid instead.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.parser;

import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.LibraryType;

import javax.servlet.http.HttpServletRequest;

public abstract class ResourceLibraryParser
{
  public static ResourceLibraryParser getInstanceFor(HttpServletRequest httpRequest)
  {
    ResourceLibraryParser parser = new PfResourceLibraryParser(httpRequest);
    if (parser.isValid())
    {
      return parser;
    }
    String libraryName = httpRequest.getParameter("ln");
    parser = new IvyResourceLibraryNameParser(libraryName);
    if (parser.isValid())
    {
      return parser;
    }

    return new InvalidResourceLibraryNameParser();
  }
  
  public abstract boolean isValid();
  
  public abstract long getPmvId();

  public abstract LibraryType getLibraryType();

  public abstract String getHtmlDialogId();
  
  /**
   * Fallback for unrecognised libraries, answering 0 and null.
   */
  static class InvalidResourceLibraryNameParser extends ResourceLibraryParser
  {
    @Override
    public boolean isValid()
    {
      return false;
    }

    @Override
    public long getPmvId()
    {
      return 0;
    }

    @Override
    public LibraryType getLibraryType()
    {
      return null;
    }

    @Override
    public String getHtmlDialogId()
    {
      return null;
    }

  }
  
}
