/*
 * Renders mail content by forwarding to resources and JSPs under /email/, after the local-host
 * check and the application lookup. A path ending in .jpg, .jpeg, .png, .gif or .css is forwarded
 * to the file of the same name in that directory. "dailymail" and "newtaskmail" switch to the
 * system user session, validate the user id and, for newtaskmail, the task id, and look up the
 * user. The application, user, task id and a CMS accessor in the user's mail locale are then put
 * on the request, and the request is forwarded to the matching JSP while an application request is
 * pushed onto MetaData. Any other path is answered with a bad request.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IApplicationRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.webserver.IvyCommonsCmsAccessorBean;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;

/**
 * This servlet processes dailymail and newtaskmail by dispatching to the appropriate JSPs.
 *
 */
@SuppressWarnings("restriction")
public class IvyMailServlet extends AbstractServlet
{
  /**
   * Shared prefix for both the resource forwards and the JSP forwards.
   */
  private static final String EMAIL_JSP_DIRECTORY = "/email/";
  /**
   * Request attribute names under which the application, the task id and the user are handed to
   * the forwarded JSP.
   */
  private static final String APPLICATION_OBJECT_ATTRIBUTE_ID = "ch.veltavan.ivy.ivymailservlet.application";
  private static final String TASK_ATTRIBUTE_ID = "ch.veltavan.ivy.ivymailservlet.task";
  private static final String USER_ATTRIBUTE_ID = "ch.veltavan.ivy.ivymailservlet.user";
  private static final long serialVersionUID = 444066696232312185L;

  @Override
  protected void doRespondAsSystem(IvyRequest ivyRequest,
                                           HttpServletResponse response)
          throws IOException, ServletException, RequestException, ServiceException, PersistencyException
  {
    ivyRequest.setRequestKind(RequestKind.JSP_MAIL);
    processMailRequest(ivyRequest, response);
  }

  @SuppressWarnings("unchecked")
  private void processMailRequest(IvyRequest request,
                                          HttpServletResponse response)
          throws IOException, RequestException, PersistencyException, ServletException
  {
    onlyAllowLocalHostRequests(request.getHttpRequest());
    analyzePathForApplication(request);
    // The path is lower-cased only for matching; the forward uses the original case, so "Logo.PNG"
    // matches ".png" and is forwarded to "/email/Logo.PNG".
    String type = request.getUnparsedRequestPath().toLowerCase();
    if (type.endsWith(".jpg") || type.endsWith(".jpeg") || type.endsWith(".png") || type.endsWith(".gif")
            || type.endsWith(".css"))
    {
      String redirectUrl = EMAIL_JSP_DIRECTORY + request.getUnparsedRequestPath();
      getServletContext().getRequestDispatcher(redirectUrl).forward(request.getHttpRequest(), response);
    }
    else if (type.equals("dailymail") || type.equals("newtaskmail"))
    {
      boolean isDaily = (type.equals("dailymail"));
      request.setSystemUserSession();
      // NumberUtils.toLong returns 0 for missing or non-numeric values, so absent ids fail the
      // check below. For example, dailymail with notificationUserId=5 and no task id passes with
      // taskId 0, while newtaskmail without a task id is rejected.
      long userId = NumberUtils.toLong(request.getHttpRequest().getParameter("notificationUserId"));
      long taskId = NumberUtils.toLong(request.getHttpRequest().getParameter("notificationTaskId"));
      if ((userId <= 0) || (!isDaily && (taskId <= 0)))
      {
        throw RequestException.badRequest().withMessage("Invalid Task or User ID").build();
      }

      // An unknown user gets the same message as an invalid id.
      IUser user = request.getApplication().getSecurityContext().findUser(userId);
      if (user == null)
      {
        throw RequestException.badRequest().withMessage("Invalid Task or User ID").build();
      }

      IApplicationRequest applicationRequest = RequestFactory.createHttpApplicationRequest(request.getUnparsedRequestPath(),
                                                                                           request.getApplication(),
                                                                                           request.getSession());

      request.getHttpRequest().setAttribute(APPLICATION_OBJECT_ATTRIBUTE_ID, request.getApplication());
      request.getHttpRequest().setAttribute(USER_ATTRIBUTE_ID, user);
      // The task id is stored as a boxed Long and is 0 for a dailymail request without a task id.
      request.getHttpRequest().setAttribute(TASK_ATTRIBUTE_ID, taskId);

      IvyCommonsCmsAccessorBean cmsBean = new IvyCommonsCmsAccessorBean(getApplicationConfigurationManager(),
                                                                        getUserLocale(request, user));
      request.getHttpRequest().setAttribute("cms", cmsBean);

      // The application request is pushed only around the JSP forward and popped in finally, so
      // the MetaData stack is restored even if the JSP fails.
      MetaData.pushRequest(applicationRequest);
      try
      {
        String jspUri = EMAIL_JSP_DIRECTORY + (isDaily ? "dailymail.jsp" : "newtaskmail.jsp");
        getServletContext().getRequestDispatcher(jspUri).forward(request.getHttpRequest(), response);
      }
      finally
      {
        MetaData.popRequest();
      }
    }
    else
    {
      throw RequestException.badRequest().withMessage("Invalid mail type").build();
    }
  }

  private Locale getUserLocale(IvyRequest request, IUser user) throws PersistencyException
  {
    Locale userLocale = user.getEMailLanguage();
    if (userLocale == null)
    {
      userLocale = request.getApplication().getDefaultEMailLanguage();
    }
    return userLocale;
  }
}
