/*
 * Recognises PrimeFaces resource requests and ties them to the dialog being rendered. A request is
 * valid only when its "ln" parameter is exactly "primefaces" and the request attribute
 * "ch.veltavan.dialog_runtime" holds a dialog runtime. The process model version id and dialog id
 * then come from that runtime's project and dialog configuration.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.parser;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.LibraryType;

import javax.servlet.http.HttpServletRequest;

public class PfResourceLibraryParser extends ResourceLibraryParser
{
  public static final String PF_DYNAMIC_CONTENT_RESOURCE = "dynamiccontent.properties";
  private long pmvId;
  private String htmlDialogId;
  private final boolean isValid;

  PfResourceLibraryParser(HttpServletRequest httpRequest)
  {
    isValid = parse(httpRequest);
  }

  private boolean parse(HttpServletRequest httpRequest)
  {
    String libraryName = httpRequest.getParameter("ln");
    if (!LibraryType.PRIMEFACES.libraryType().equals(libraryName))
    {
      return false;
    }

    DialogRuntime dialogRuntime = (DialogRuntime) httpRequest.getAttribute("ch.veltavan.dialog_runtime");
    if (dialogRuntime == null)
    {
      return false;
    }
    pmvId = IProcessModelVersion.of(dialogRuntime.getIvyProject().project()).getId();
    htmlDialogId = dialogRuntime.getDialogConfig().getId();

    return true;
  }

  @Override
  public boolean isValid()
  {
    return isValid;
  }

  @Override
  public long getPmvId()
  {
    return pmvId;
  }

  @Override
  public LibraryType getLibraryType()
  {
    // Reported even for an invalid parse, so callers check isValid first.
    return LibraryType.PRIMEFACES;
  }

  @Override
  public String getHtmlDialogId()
  {
    return htmlDialogId;

  }
}
