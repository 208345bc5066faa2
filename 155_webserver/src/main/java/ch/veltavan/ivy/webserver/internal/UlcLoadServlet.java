/*
 * Handles GET and POST alike by forwarding the request's path info within the servlet context
 * under "/rd". When the session is new, the same path is first forwarded under "/pro" with a
 * response that throws its output away. RichApplicationInitializer.prepareUlcLoadRequest is called
 * with the session before any forward, and cleanupUlcLoad runs in a finally block, so cleanup
 * happens even when a forward throws.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.request.restricted.DummyResponse;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationInitializer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UlcLoadServlet extends HttpServlet
{
  /**
   * One shared instance is enough because it keeps no output: each getWriter call returns a new
   * writer over a fresh StringWriter that nothing reads.
   */
  private static final NullResponse NULL_RESPONSE = new NullResponse();
  
  private static final class NullResponse extends DummyResponse
  {
    @Override
    public PrintWriter getWriter()
    {
      return new PrintWriter(new StringWriter());
    }
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    doService(req, resp);
  }
  
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    doService(req, resp);
  }
  
  private void doService(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException
  {
    HttpSession session = req.getSession();
    RichApplicationInitializer.prepareUlcLoadRequest(session);
    try
    {
      // isNew is true while the client has not yet joined the session, for example on the request
      // that created it. Only then does the hidden "/pro" forward run before the visible one.
      if (session.isNew())
      {
        getServletContext().getRequestDispatcher("/pro" + req.getPathInfo()).forward(req, NULL_RESPONSE);
      }
      getServletContext().getRequestDispatcher("/rd" + req.getPathInfo()).forward(req, resp);
    }
    finally
    {
      RichApplicationInitializer.cleanupUlcLoad();
    }
  }

}
