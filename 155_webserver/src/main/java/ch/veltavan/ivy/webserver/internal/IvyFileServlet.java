/*
 * Serves an application's files as raw bytes. The application and session are taken from the path
 * and wrapped in an application request, which is pushed onto MetaData for the length of the
 * transfer. The resource is opened through FileResourceProvider, the content type is set from the
 * file extension with an Expires header one second ahead, and the stream is copied to the servlet
 * output. Each push is paired with a pop in try/finally, so the MetaData stack is restored even
 * when the file cannot be sent.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IApplicationRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.service.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * This Servlet handles all http-requests that address files, e.g. pictures,
 * documents, xml-files... The response is a stream of binary data.
 *
 */
@SuppressWarnings("restriction")
public class IvyFileServlet extends AbstractServlet
{
  private static final long serialVersionUID = 442296740666962385L;
  /**
   * Milliseconds added to the current time for the Expires header, so clients may reuse the file
   * for one second.
   */
  private static final long CACHE_FILE_CONTENT_TIME = 1000;

  @Override
  protected void doRespondAsSystem(IvyRequest ivyRequest,
		                           HttpServletResponse response)
     throws IOException, ServletException, RequestException, ServiceException, PersistencyException
  {
    ivyRequest.setRequestKind(RequestKind.FILE);
    processIvyFileRequest(ivyRequest, response);
  }

  private void processIvyFileRequest(IvyRequest request,
                                     HttpServletResponse response)
           throws IOException, RequestException, PersistencyException
  {
    analyzePathForApplication(request);
    setSession(request);

    IApplicationRequest applicationRequest = RequestFactory.createHttpApplicationRequest(request.getUnparsedRequestPath(),
                                                                                         request.getApplication(),
                                                                                         request.getSession());
    // The pop in finally keeps this push balanced whether sending the file succeeds or throws.
    MetaData.pushRequest(applicationRequest);
    try
    {
      sendFileContent(applicationRequest, response);
    }
    finally
    {
      MetaData.popRequest();
    }
  }

  private void sendFileContent(IApplicationRequest applicationRequest,
		                           HttpServletResponse response)
     throws IOException
  {
    String fileNameRelative = applicationRequest.getRequestPath();
    // The assert is checked only when assertions are enabled; without them a null path goes on to
    // the resource lookup.
    assert (fileNameRelative != null) : "Invalid file name!";

    InputStream is = null;
    try
    {
      is = FileResourceProvider.getResourceStreamFor(applicationRequest.getApplication(),
    		                                         applicationRequest.getSession(),
                                                     fileNameRelative);
      sendInputStreamContent(applicationRequest, response, is);
    }
    catch (Exception ex)
    {
      // Every failure in lookup or copying, including errors while writing to the client, is
      // rethrown as an IOException that names the file, with the original exception as its cause.
      throw new IOException("File " + fileNameRelative
              + " could not be found/accessed!", ex);
    }
    finally
    {
      // closeQuietly accepts null, so a lookup that throws before is is assigned is handled as
      // well.
      IOUtils.closeQuietly(is);
    }
  }

  private void sendInputStreamContent(IApplicationRequest request,
		                                  HttpServletResponse response,
		                                  InputStream in)
     throws IOException
  {
    ServletOutputStream out = null;
    // The content type is set before getOutputStream is called, so it is in place before any bytes
    // are sent.
    IvyServerHelper.setContentTypeByExtension(response,
    		                                  request.getRequestPath(),
    		                                  getServletContext(),
    		                                  getContentManagement());
    // With the current time at T ms, the Expires header becomes T + 1000 ms.
    response.setDateHeader("Expires", new Date().getTime() + CACHE_FILE_CONTENT_TIME);
    try
    {
      out = response.getOutputStream();
      IOUtils.copy(in, out);
    }
    finally
    {
      // The output stream is closed once the copy finishes or fails, which ends the response body.
      IOUtils.closeQuietly(out);
    }
  }
}
