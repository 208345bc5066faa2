/*
 * Serves the HTML content of notification mails. Paths ending in an image or stylesheet extension
 * are forwarded to the same path under /faces/mail/. The paths dailymail and newtaskmail are
 * forwarded to the matching xhtml page after the user and task id are stored as request
 * attributes. Any other path fails with a bad-request error. The rendered page reads the two
 * public attribute keys: one holds the loaded IUser, the other the task id as a Long or null.
 */
package ch.veltavan.ivy.webserver.internal.servlet;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.query.UserQuery;
import ch.veltavan.ivy.security.query.UserQuery.FilterLink;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.filter.AllowLocalHostOnlyFilter;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.request.RequestParameter;
import ch.veltavan.ivy.webserver.internal.request.RequestPath;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class IvyMailServlet extends AbstractServlet
{
  private static final String DAILYMAIL_FILE = "dailymail.xhtml";
  private static final String NEWTASKMAIL_FILE = "newtaskmail.xhtml";
  /**
   * Prefix shared by both forward kinds; for example, remaining path logo.png becomes
   * /faces/mail/logo.png, and the daily mail becomes /faces/mail/dailymail.xhtml.
   */
  private static final String EMAIL_DIRECTORY = "/faces/mail/";

  /** {@link HttpServletRequest} attribute holding the id of the task the mail is rendered for, or null. */
  public static final String TASK_ATTRIBUTE_ID = "ch.veltavan.ivy.ivymailservlet.task";

  /** {@link HttpServletRequest} attribute holding the user the mail is rendered for. */
  public static final String USER_ATTRIBUTE_ID = "ch.veltavan.ivy.ivymailservlet.user";

  private static final long serialVersionUID = 444066696232312185L;

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception
  {
    // The extension check runs first; dailymail and newtaskmail carry no extension, so they fall
    // through to isMail.
    if (isImageOrStyle(requestContext))
    {
      forwardToStaticFile(requestContext);
    }
    else if (isMail(requestContext))
    {
      forwardToMailContentPage(requestContext);
    }
    else
    {
      throw RequestException.badRequest().message("Invalid mail request").build();
    }
  }

  private boolean isImageOrStyle(HttpRequestContext requestContext)
  {
    RequestPath path = requestContext.path();
    if (path.endsWith(".jpg") ||
            path.endsWith(".jpeg") ||
            path.endsWith(".png") ||
            path.endsWith(".gif") ||
            path.endsWith(".css"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private void forwardToStaticFile(HttpRequestContext requestContext) throws ServletException,
          IOException
  {
    String redirectUrl = new StringBuilder(EMAIL_DIRECTORY).
            append(requestContext.path().getRemaining())
            .toString();
    getServletContext().getRequestDispatcher(redirectUrl).forward(requestContext.request(), requestContext.response());
  }

  private boolean isMail(HttpRequestContext requestContext)
  {
    String path = requestContext.path().getRemaining();
    // Exact string equality, so anything else, such as a trailing slash or an extra segment in the
    // remaining text, is not treated as a mail request.
    if ("dailymail".equals(path) || "newtaskmail".equals(path))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private void forwardToMailContentPage(HttpRequestContext requestContext) throws Exception
  {
    // isMail admitted only two names, so anything not dailymail here is newtaskmail.
    boolean isDaily = requestContext.path().getRemaining().equals("dailymail");
    RequestParameter securityMemberId = requestContext.query().parameter("notificationSecurityMemberId");
    if (!securityMemberId.isPresent())
    {
      throw RequestException.badRequest().message("Missing parameter ''{0}''")
              .argument("notificationSecurityMemberId").build();
    }
    RequestParameter taskId = requestContext.query().parameter("notificationTaskId");
    // The task id is required only for the new-task mail; a daily mail may omit it, and then
    // asLongOrNull stores null as the task attribute.
    if (!isDaily && !taskId.isPresent())
    {
      throw RequestException.badRequest().message("Missing parameter ''{0}''")
              .argument("notificationTaskId").build();
    }

    // Loading happens before any attribute is set; an unknown member id throws a not-found
    // RequestException, so no forward takes place.
    IUser user = loadUser(securityMemberId);
    
    HttpServletRequest request = requestContext.request();
    request.setAttribute(USER_ATTRIBUTE_ID, user);
    request.setAttribute(TASK_ATTRIBUTE_ID, taskId.asLongOrNull());
    
    String mailContentPageForwardUri =
            new StringBuilder(EMAIL_DIRECTORY).
            append(isDaily ? DAILYMAIL_FILE : NEWTASKMAIL_FILE)
            .toString();
    // The forward keeps the same request object, so the attributes set above are visible to the
    // xhtml page.
    getServletContext().getRequestDispatcher(mailContentPageForwardUri).forward(request, requestContext.response());
  }

  private IUser loadUser(RequestParameter securityMemberId) throws RequestException
  {
    String id = securityMemberId.asXssSafeString();
    // Matches users on the security member id and takes only the first result; no result leads to
    // a 404 rather than a null user attribute.
    FilterLink query = UserQuery.create().where().securityMemberId().isEqual(id);
    IUser user = ISecurityManager.instance().getUserQueryExecutor().
            getFirstResult(query);
    if (user == null)
    {
      throw RequestException.notFound().message("User with security member id ''{0}'' not found")
              .argument(id).build();
    }
    return user;
  }

  public static void configure(WebApplicationConfigurator cfg)
  {
    // Registers the servlet under the mail path with AllowLocalHostOnlyFilter attached in front of
    // it.
    cfg.addServletWithPath(IvyMailServlet.class, "mail")
       .withFilter(AllowLocalHostOnlyFilter.class);
  }

}
