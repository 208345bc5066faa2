package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.webserver.internal.jnlp.JnlpFileCreator;
import ch.veltavan.ivy.webserver.internal.process.JnlpRequestHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Servlet for providing the rich dialogs. <br>
 * The rich dialogs consist of a local application on the client side. To start
 * this local client application it must be downloaded as a java web start
 * application. The web start application is described in a JNLP (Java Network
 * Launching Protocol) file. This servlet provides the JNLP file.
 *
 */
public class IvyRichDialogJnlpServlet extends AbstractServlet
{
  private static final String JNLP_FILE_CONTENT_TYPE = "application/x-java-jnlp-file";
  private static final long serialVersionUID = 442296740666962385L;

  @Override
  protected void doRespondAsSystem(IvyRequest request, HttpServletResponse response) throws Exception
  {
    // <application>/<process model>/<initializer>.jws.jnlp: the JNLP file that starts the client of a rich dialog
    // (the url of its requests is HttpUtil.createTargetRequestUri); <extension>-<version>.jnlp: an extension's
    if (request.getUnparsedRequestPath() != null && request.getUnparsedRequestPath().contains("/"))
    {
      analyzePathForApplication(request);
      analyzePathForProcessModelVersion(request);
      setSession(request);
      new JnlpRequestHandler().process(request, response);
      return;
    }
    String jnlpFile = JnlpFileCreator.createExtensionJnlpFile(request);
    sendJnlpFile(request, response, jnlpFile);
  }

  public static void sendJnlpFile(IvyRequest request, HttpServletResponse response, String jnlpFile) throws IOException
  {
    HttpUtil.setSessionCookie(response, request.getHttpRequest());

    response.setContentType(JNLP_FILE_CONTENT_TYPE);

    InputStream in = new ByteArrayInputStream(jnlpFile.getBytes());
    ServletOutputStream out = response.getOutputStream();
    try
    {
      IOUtils.copy(in, out);
    }
    finally
    {
      IOUtils.closeQuietly(in);
    }
  }

}
