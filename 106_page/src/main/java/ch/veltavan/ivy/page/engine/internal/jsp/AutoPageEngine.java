package ch.veltavan.ivy.page.engine.internal.jsp;

import ch.veltavan.ivy.cm.CMConstants;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestHandler;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Answers the page requests without a page, which a task end with an empty page name leads to,
 * with a generated page that tells the user the task is done.
 */
public class AutoPageEngine implements IRequestHandler {

  private static final String AUTO_PAGE = "<!DOCTYPE html>\n"
          + "<html>\n"
          + "<head>\n"
          + "<meta charset=\"" + CMConstants.CHARSET.name() + "\">\n"
          + "<title>Task completed</title>\n"
          + "</head>\n"
          + "<body>\n"
          + "<p>The task has been completed.</p>\n"
          + "</body>\n"
          + "</html>\n";

  @Override
  public void handleRequest(IRequest request, IResponse response) throws RequestException {
    // Requires an IHttpResponse, like the other engines of the page engine.
    HttpServletResponse httpResponse = ((IHttpResponse) response).getHttpServletResponse();
    httpResponse.setStatus(HttpServletResponse.SC_OK);
    httpResponse.setContentType("text/html;charset=" + CMConstants.CHARSET.name());
    try (PrintWriter writer = httpResponse.getWriter()) {
      writer.write(AUTO_PAGE);
    } catch (IOException ex) {
      throw RequestExceptionBuilder.internalServerError(ex, request, response).build();
    }
  }
}
