/*
 * Request strategy that answers applet requests with a generated HTML host page. process marks the
 * request as an applet request and pushes an application request onto MetaData for the duration of
 * the work. It pops that request in a finally block even when the lookup fails. The request path
 * with its extension removed must name a registered RichApplicationInitializer, otherwise a 404
 * RequestException is thrown. When found, the page content is created, the session cookie set and
 * the HTML copied to the response.
 */
package ch.veltavan.ivy.webserver.internal.process;

import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.IApplicationRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationInitializer;
import ch.veltavan.ivy.webserver.internal.IvyRequest;
import ch.veltavan.ivy.webserver.internal.IvyServerHelper;
import ch.veltavan.ivy.webserver.internal.RequestKind;
import ch.veltavan.ivy.webserver.internal.applet.AppletPageCreatorFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**Writes the applet host html site as response.*/
class AppletRequestHandler implements RequestHandlerStrategy
{
  /**
   * Owning servlet, used for its servlet context and content management when the content type is
   * chosen.
   */
  private IvyProcessServlet servlet;

  public AppletRequestHandler(IvyProcessServlet servlet)
  {
    this.servlet = servlet;
  }
  
  @Override
  public boolean canHandle(RequestExtension extension)
  {
    // Identity comparison against the enum constant; only the applet extension is accepted.
    if (RequestExtension.APPLET_EXTENSION == extension)
    {
      return true;
    }
    return false;
  }

  @Override
  public void process(IvyRequest request, HttpServletResponse response) throws Exception
  {
    request.setRequestKind(RequestKind.APPLET);
    IApplicationRequest applicationRequest = RequestFactory.createHttpApplicationRequest(request.getUnparsedRequestPath(),
            request.getApplication(), request.getSession());
    MetaData.pushRequest(applicationRequest);
    try
    {
      processInApplicationContext(request, response);
    }
    finally
    {
      MetaData.popRequest();
    }
  }

  private void processInApplicationContext(IvyRequest request, HttpServletResponse response)
          throws RequestException, IOException
  {
    String requestId = cutExtension(request.getUnparsedRequestPath());
    // The initializer is only checked for existence here; the page content itself is created from
    // the request.
    RichApplicationInitializer initializer = RichApplicationInitializer.get(requestId);
    if (initializer == null)
    {
      throw RequestException.notFound().withMessage("The applet starter HTML file was not found.").build();
    }
    String htmlFile = AppletPageCreatorFactory.build(request).createFileContent();
    // The session cookie is set before the body is written, because headers cannot be added once
    // output is committed.
    HttpUtil.setSessionCookie(response, request.getHttpRequest());
    writeHtmlFile(request, response, htmlFile);
  }

  private static String cutExtension(String requestPath)
  {
    RequestExtension ext = RequestExtension.getRequestExtension(requestPath);
    return ext.removeExtension(requestPath);
  }
  
  private void writeHtmlFile(IvyRequest request, HttpServletResponse response, String htmlFile)
      throws IOException
  {
    IvyServerHelper.setContentTypeByExtension(response, request.getUnparsedRequestPath(), servlet.getServletContext(), servlet.getContentManagement());
    InputStream in = new ByteArrayInputStream(htmlFile.getBytes());
    ServletOutputStream out = response.getOutputStream();
    try
    {
      IOUtils.copy(in, out);
    }
    finally
    {
      // Only the in-memory input stream is closed; the servlet output stream is left open for the
      // container.
      IOUtils.closeQuietly(in);
    }
  }
}
