/*
 * Answers a request in one of three ways, depending on the path and on the user and pw parameters.
 * An empty path with neither parameter gets an HTML login form. An empty path with credentials
 * that authenticate, or any empty-path request when there is no system application, gets a freshly
 * built debug report. A non-empty path is taken as the id of a stored error report. The
 * unauthorized check runs first, so the authorized check only sees requests that carry a path or
 * at least one of the two parameters. Missing reports, incomplete parameters and failed logins end
 * in a RequestException of kind not found, bad request or unauthorized.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.ApplicationConfigurationDumper;
import ch.veltavan.ivy.error.restricted.ErrorReport;
import ch.veltavan.ivy.error.restricted.IDumper;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.restricted.PersistencyDumper;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.security.Password;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.common.util.StringUtils;

/**
 * Sends a stored error report or a debug report to the client.
 *
 */
@SuppressWarnings("restriction")
public class IvyErrorReportServlet extends AbstractServlet
{
  @SuppressWarnings("deprecation")
  @Override
  protected void doRespondAsSystem(IvyRequest ivyRequest,
                                             HttpServletResponse response)
          throws IOException, ServletException, RequestException, ServiceException, PersistencyException
  {
    if (isDebugReportRequestUnauthorized(ivyRequest))
    {
      sendAuthorizationForm(response);
    }
    else if (isDebugReportRequestAuthorized(ivyRequest))
    {
      sendDebugReport(response);
    }
    else
    {
      // The whole unparsed path is the report id; for example, a path info of "/abc" gives "abc".
      // getSession() on the servlet request creates a session if none exists yet.
      String errorReportId = ivyRequest.getUnparsedRequestPath();
      String errorReport = ErrorReportStore.getErrorReport(ivyRequest.getHttpRequest().getSession(), errorReportId);
      if (errorReport == null)
      {
        throw RequestException.notFound()
            .withMessage("Error Report ''{0}'' not found. Maybe report was removed due to a timeout.")
            .withArgument(errorReportId)
            .build();
      }
      sendErrorReport(errorReport, response);
    }
  }

  /**
   * Writes a fixed HTML page whose form posts user and pw back to the relative URL "error"; no
   * content type is set here.
   */
  private void sendAuthorizationForm(HttpServletResponse response) throws IOException
  {
    PrintWriter writer = response.getWriter();
    writer.println("<html>");
    writer.println("<head>");
    writer.println("<title>Axon.ivy Debug Report</title>");
    writer.println("</head>");
    writer.println("<body>");
    writer.println("<p>To create a debug report please authenticate as Axon.ivy system administrator.</p>");
    writer.println("<form action=\"error\" method=\"post\">");
    writer.println("<table border=\"0\">");
    writer.println("<tr>");
    writer.println("<td align=\"left\">User</td>");
    writer.println("<td><input type=\"text\" name=\"user\"></td>");
    writer.println("</tr><tr>");
    writer.println("<td align=\"left\">Password</td>");
    writer.println("<td><input type=\"password\" name=\"pw\"></td>");
    writer.println("</tr><tr>");
    writer.println("<td></td>");
    writer.println("<td><input type=\"submit\" value=\"Authenticate\"></td>");
    writer.println("</table>");
    writer.println("</form>");
    writer.println("</body>");
    writer.println("</html>");
  }

  /**
   * True only when the path is null or empty (StringUtils.isEmpty treats null as empty) and both
   * parameters are absent. A request carrying only "?user=x" is false here, so it moves on to the
   * authorized check, which rejects it because pw is null.
   */
  private boolean isDebugReportRequestUnauthorized(IvyRequest ivyRequest)
  {
    if (StringUtils.isEmpty(ivyRequest.getUnparsedRequestPath())
            && (ivyRequest.getHttpRequest().getParameter("user") == null)
            && (ivyRequest.getHttpRequest().getParameter("pw") == null))
    {
      return true;
    }
    return false;
  }

  /**
   * Builds a new report on each call from the standard dumpers together with an application
   * configuration dumper and a persistence dumper, then sends it as plain text.
   */
  @SuppressWarnings("deprecation")
  private void sendDebugReport(HttpServletResponse response) throws IOException
  {
    IDumper[] dumpers = ErrorReport.addStandardDumpers(false, new IDumper[] {
      new ApplicationConfigurationDumper(IApplicationRepository.instance()),
      new PersistencyDumper(ISystemDatabasePersistencyService.instance())}
      );
    String report = ErrorReport.createErrorReport(dumpers);
    sendErrorReport(report, response);
  }

  /**
   * Returns false for any non-empty path so that the stored-report branch handles it, and returns
   * true without credentials when there is no system application. Otherwise it either returns true
   * or throws: incomplete parameters give a bad request, and rejected credentials give
   * unauthorized.
   */
  private boolean isDebugReportRequestAuthorized(IvyRequest ivyRequest)
          throws PersistencyException, RequestException
  {
    if (!StringUtils.isEmpty(ivyRequest.getUnparsedRequestPath()))
    {
      return false;
    }

    if (getApplicationConfigurationManager().getSystemApplication() == null)
    {
      // without system application, debug info shall always be allowed
      return true;
    }
    String user = ivyRequest.getHttpRequest().getParameter("user");
    String password = ivyRequest.getHttpRequest().getParameter("pw");
    // Only a null password is rejected, so an empty pw is passed on to authentication, while a
    // null or empty user is rejected.
    if ((password == null) || (StringUtils.isEmpty(user)))
    {
      throw RequestException.badRequest()
          .withMessage("No error report id provided. Either need an error report id in the url or a user and pw query parameter")
          .build();
    }

    return authenticateAdministrator(user, password);
  }

  /**
   * Authenticates inside a short-lived session of the system application's security context, and
   * returns true once authenticateSessionUser completes without exception.
   */
  private boolean authenticateAdministrator(String user, String password) throws RequestException
  {
    ISecurityContext securityContext = getApplicationConfigurationManager().getSystemApplication().getSecurityContext();
    ISession session = securityContext.sessions().create();
    try
    {
      session.authenticateSessionUser(user, new Password(password));
    }
    catch (AuthenticationException ex)
    {
      // The AuthenticationException is not attached to the RequestException, so its details do not
      // reach the response.
      throw RequestException.unauthorized().withMessage("Authentication failed").build();
    }
    finally
    {
      // The temporary session is destroyed whether authentication succeeds or fails, so no
      // logged-in session is left behind.
      securityContext.sessions().destroy(session.getIdentifier());
    }
    return true;
  }

  private void sendErrorReport(String errorReport, HttpServletResponse response) throws IOException
  {
    // The content type is set before getWriter is called, because the servlet API ignores a
    // charset change made after the writer has been obtained.
    response.setContentType("text/plain");

    PrintWriter out = response.getWriter();
    IOUtils.write(errorReport, out);
  }
}
