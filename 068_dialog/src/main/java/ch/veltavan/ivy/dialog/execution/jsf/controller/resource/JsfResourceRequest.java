/*
 * Adapts a servlet request for a JSF resource into a process model version request that carries
 * the given version and session. HTTP details are delegated to a wrapped HttpRequest, while dialog
 * questions are answered by the library parser handed in.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.parser.ResourceLibraryParser;
import ch.veltavan.ivy.request.IHttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.HttpRequest;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.security.ISession;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class JsfResourceRequest extends ProcessModelVersionRequest
        implements IHttpProcessModelVersionRequest
{
  private final HttpRequest httpRequest;
  private final ResourceLibraryParser libraryNameParser;

  public JsfResourceRequest(HttpServletRequest httpServletRequest, IProcessModelVersion processModelVersion, 
          ISession session, ResourceLibraryParser libraryNameParser)
  {
    // The part of the URI after "/javax.faces.resource" becomes the request path, with no
    // parameters; "/app/faces/javax.faces.resource/style.css" gives "/style.css", and a URI
    // without that marker gives an empty string.
    super(processModelVersion,
            getRawResourceUri(httpServletRequest),
            Collections.<String, Object>emptyMap(), session);
    httpRequest = new HttpRequest(httpServletRequest);
    this.libraryNameParser = libraryNameParser;
  }

  private static String getRawResourceUri(HttpServletRequest httpServletRequest)
  {
    String path = httpServletRequest.getRequestURI();
    return StringUtils.substringAfter(path, "/javax.faces.resource");
  }

  @Override
  public HttpServletRequest getHttpServletRequest()
  {
    return httpRequest.getHttpServletRequest();
  }

  @Override
  public HttpSession getHttpSession()
  {
    return httpRequest.getHttpSession();
  }

  @Override
  public String getServletBasePath()
  {
    return httpRequest.getServletBasePath();
  }

  @Override
  public boolean originatesFromHtmlClient()
  {
    return true;
  }

  public boolean isDialogResourceRequest()
  {
    // Only HTML_DIALOG libraries count; a PRIMEFACES library yields false even though its parser
    // also knows a dialog id.
    if (LibraryType.HTML_DIALOG == libraryNameParser.getLibraryType())
    {
      return true;
    }
    return false;
  }

  public String getHtmlDialogId()
  {
    return libraryNameParser.getHtmlDialogId();
  }

  public static boolean isFacesResourceRequest(HttpServletRequest request)
  {
    // Checks the path info, not the full URI the constructor cuts; a null path info gives false.
    return Strings.CS.startsWith(request.getPathInfo(), "/javax.faces.resource");
  }
}
