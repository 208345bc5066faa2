/*
 * Serves non-JSP page paths from the project's resources: page requests of type WEBCONTENT read
 * from its webContent folder, and all others read from its cms folder. Text files are read whole,
 * macro-expanded against the request and written in the content-management charset. Other files,
 * RTF included, are copied as raw bytes. A missing or unreadable resource becomes not found, and a
 * macro failure becomes an internal server error.
 */
package ch.veltavan.ivy.page.engine.internal.file;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.CMConstants;
import ch.veltavan.ivy.htmldialog.request.IPageRequest;
import ch.veltavan.ivy.htmldialog.request.PageRequestType;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.page.engine.internal.IPageEngineManagerInternal;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestHandler;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.util.net.UriUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.Strings;

public class FilePageEngine implements IRequestHandler
{
  private final IMacroExpander macroExpander;
  private final IProcessModelVersion pmv;

  public FilePageEngine(IPageEngineManagerInternal pageEngineManager, IProcessModelVersion pmv)
  {
    this.macroExpander = pageEngineManager.getMacroExpander();
    this.pmv = pmv;
  }

  @Override
  public void handleRequest(IRequest request, IResponse response) throws RequestException
  {
    try
    {
      // The response must be an HTTP response and, in uri, the request must be a page request,
      // since both are cast without a check.
      HttpServletResponse httpResponse = ((IHttpResponse) response).getHttpServletResponse();
      // Strips one leading slash so the path appends under the base folder, e.g. "/img/a.png"
      // becomes "img/a.png" and, for a cms request, resolves to <project>/cms/img/a.png.
      String requestUri = Strings.CS.removeStart(request.getRequestPath(), "/");
      URI uri = uri(request, requestUri);
      
      var contentType = HttpUtil.getMimeTypeByRequestExtension(requestUri);
      httpResponse.setContentType(contentType);
      // A directory URI is raised as an IOException so it lands in the not-found handler below.
      if (UriUtil.isFileDirectory(uri))
      {
        throw new IOException("The requested url is not a file resource.");
      }
      // RTF is excluded so its bytes are streamed unchanged instead of being decoded and
      // macro-expanded.
      if (HttpUtil.isTextBasedFileType(contentType, requestUri) && !"text/rtf".equals(contentType))
      {
        // Replaces the plain type with one that names the charset used to decode and write the
        // text.
        httpResponse.setContentType(contentType + ";charset=" + CMConstants.CHARSET);
        try (InputStream resource = uri.toURL().openStream())
        {
          String template = new String(resource.readAllBytes(), CMConstants.CHARSET);
          template = macroExpander.expandMacros(template, request, response);
          try (PrintWriter writer = httpResponse.getWriter())
          {
            writer.write(template);
          }
        }        
      }
      else
      {
        try (var os = httpResponse.getOutputStream();
                var resource = uri.toURL().openStream())
        {
          resource.transferTo(os);
        }
      }
      
    }
    catch (IOException ex)
    {
      throw RequestExceptionBuilder
              .notFound(request, response)
              .cause(ex)
              .message("The requested template could not be found.")
              .build();
    }
    catch (MacroException ex)
    {
      throw RequestExceptionBuilder
              .internalServerError(ex, request, response)
              .build();
    }
  }

  private URI uri(IRequest request, String requestUri) {
    if (PageRequestType.WEBCONTENT == ((IPageRequest)request).getPageRequestType())
    {
      return UriUtil.append(getWebContentUri(), requestUri);
    }
    return UriUtil.append(getCmsUri(), requestUri);
  }

  private URI getCmsUri()
  {
    return UriUtil.append(pmv.getProjectUri(), "cms/");
  }
  
  private URI getWebContentUri()
  {
    return UriUtil.append(pmv.getProjectUri(), "webContent/");
  }
}
