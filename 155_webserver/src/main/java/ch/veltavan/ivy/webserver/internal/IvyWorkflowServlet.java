/*
 * Serves the standard workflow pages of an application. Each request is first bound to its
 * application and session. A login or logout path logs the session user out, and a login.jsp path
 * processes submitted credentials. Any other path is matched by name against the fixed page table,
 * with the application home page as the fallback. A matched page then sends the user to login,
 * redirects to a customized process start, or forwards to the shared default JSP with request
 * attributes.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.CrossSiteScriptingUtil;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.request.RequestUriFactory;
import ch.veltavan.ivy.request.restricted.WorkflowServletConstants;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.StandardProcessType;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.security.Password;
import ch.veltavan.util.Pair;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * The default workflow servlet serving the standard workflow pages.
 */
@SuppressWarnings("nls")
public class IvyWorkflowServlet extends AbstractServlet
{
  private static final long serialVersionUID = 4440123123122312185L;
  
  /**
   * Supplies one value for the default JSP. forwardToDefaultJsp stores the result of createContext
   * as a request attribute named by identifier, and it computes that result again on each request.
   */
  private interface ContextCreator<type>
  {
    String identifier();
    type createContext(IvyRequest request) throws PersistencyException, IOException;
  }
  
  private final static class OriginalUrlContextCreator implements ContextCreator<String>
  {
    @Override
    public String createContext(IvyRequest request) throws PersistencyException
    {
      // The URL to return to after login comes from the request parameter first, then from a
      // request attribute, and otherwise from the workflow root. For example, context path /ivy
      // and application demo give /ivy/wf/demo/.
      String originalUrl = request.getParameter("originalUrl");
      if (originalUrl == null)
      {
        originalUrl = (String)request.getHttpRequest().getAttribute("originalUrl");
      }
      if (originalUrl == null)
      {
        originalUrl = new StringBuilder()
          .append(request.getHttpRequest().getContextPath())
          .append("/wf/")
          .append(request.getApplication().getName())
          .append("/").toString();
      }
      // The value comes from request data, so it is encoded before it reaches the login JSP.
      return CrossSiteScriptingUtil.encode(originalUrl);
    }

    @Override
    public String identifier()
    {
      return "originalUrl";
    }
  }
  
  private final static class ProcessStartContextCreator implements ContextCreator<List<IProcessStart>>
  {
    @Override
    public String identifier()
    {
      return "processstarts";
    }

    @Override
    public List<IProcessStart> createContext(IvyRequest request) throws PersistencyException
    {
      return request.getWorkflowSession().getStartableProcessStarts();
    }
  }

  private static final class UserTaskContextCreator implements ContextCreator<List<ITask>>
  {
    @Override
    public List<ITask> createContext(IvyRequest request) throws PersistencyException
    {
      return request.getWorkflowSession().findSuspendedAndParkedWorkTasks(0, -1);
    }

    @Override
    public String identifier()
    {
      return "usertasks";
    }
  }
  
  /**
   * Login, end, process start list and application home can be shown to anonymous users; only the
   * task list sets requiresLogin.
   */
  private final static WorkflowPage LOGIN_PAGE = new WorkflowPage("login", StandardProcessType.DefaultLoginPage, false,
          new OriginalUrlContextCreator());
  
  private final static WorkflowPage END_PAGE = new WorkflowPage("end", StandardProcessType.DefaultEndPage, false);
  
  private final static WorkflowPage PROCESS_START_LIST_PAGE = new WorkflowPage("processStartList",
          StandardProcessType.DefaultProcessStartListPage, false, new ProcessStartContextCreator());
  
  private final static WorkflowPage TASK_LIST_PAGE = new WorkflowPage("taskList", StandardProcessType.DefaultTaskListPage, true,
          new UserTaskContextCreator());
  
  private final static WorkflowPage APPLICATION_HOME_PAGE = new WorkflowPage("applicationHome",
          StandardProcessType.DefaultApplicationHomePage, false);
  
  /**
   * With no process type, this page is never replaced by a customized process and always goes to
   * the default JSP.
   */
  private static final WorkflowPage REDIRECT_ERROR_PAGE = new WorkflowPage("redirectError");

  /**
   * doRespondAsSystem searches this table in order, and the first page whose name equals the
   * request path before any query string wins.
   */
  private final static WorkflowPage[] workflowPages = new WorkflowPage[]
  {
      LOGIN_PAGE,
      END_PAGE,
      PROCESS_START_LIST_PAGE,
      TASK_LIST_PAGE,
      APPLICATION_HOME_PAGE,
      REDIRECT_ERROR_PAGE
  };

  @Override
  protected void doRespondAsSystem(IvyRequest request,
          HttpServletResponse response) throws IOException, ServletException,
          RequestException, ServiceException, PersistencyException
  {
    request.setRequestKind(RequestKind.WORKFLOW);
    // The application and session must be set up first, because the logout and page handling below
    // read them.
    analyzePathForApplication(request);
    setSession(request);
    // A request for login or logout drops the current user first. Logout has no page of its own,
    // so logout?x=1 ends up on the application home page.
    if (isLogoutRequired(request))
    {
      request.getSession().logoutSessionUser();
    }
    if (isLoginCommandRequest(request))
    {
      handleLoginCommandRequest(request, response);
      return;
    }
    for (WorkflowPage workflowPage : workflowPages)
    {
      if (workflowPage.isRequestingPage(request))
      {
        workflowPage.handleRequest(getServletContext(), request, response);
        return;
      }
    }
    // Any page name not in the table shows the application home page.
    APPLICATION_HOME_PAGE.handleRequest(getServletContext(), request, response);
  }

  private boolean isLogoutRequired(IvyRequest request)
  {
    String pageName = StringUtils.substringBefore(request.getUnparsedRequestPath(), "?");
    if (pageName.equals("logout") || pageName.equals("login"))
    {
      return true;
    }
    return false;
  }

  private boolean isLoginCommandRequest(IvyRequest request)
  {
    String pageName = StringUtils.substringBefore(request.getUnparsedRequestPath(), "?");
    return pageName.equals("login.jsp");
  }
  
  /**
   * Processes the login form. It logs the session user out, then reads the username and password
   * straight from the HTTP request parameters. It redirects to the original URL on success, or
   * back to the login page otherwise.
   */
  private void handleLoginCommandRequest(IvyRequest request, HttpServletResponse response)
          throws IOException, PersistencyException
  {
    ISession ivySession = request.getSession();
    ivySession.logoutSessionUser();
    String username = request.getHttpRequest().getParameter("username");
    String password = request.getHttpRequest().getParameter("password");
    String originalUrl = request.getHttpRequest().getParameter("originalUrl");
    // A missing original URL, or one that points to another host, is replaced by '.', so the
    // redirect stays relative to the current path.
    if (StringUtils.isBlank(originalUrl) || !isUrlOfThisServer(originalUrl, request.getHttpRequest()))
    {
      originalUrl = ".";
    }
    if ((username != null) && (password != null))
    {
      try
      {
        // A failed authentication throws AuthenticationException, so the redirect to the original
        // URL happens only after success.
        ivySession.authenticateSessionUser(username, new Password(password));
        response.sendRedirect(originalUrl);
      }
      catch (AuthenticationException authEx)
      {
        if (originalUrl != null)
        {
          originalUrl = CrossSiteScriptingUtil.encode(originalUrl);
        }
        response.sendRedirect(WorkflowServletConstants.loginRef(originalUrl, username));
      }
    }
    else
    {
      // If either credential is missing, no authentication is tried and the user is sent to the
      // login page.
      response.sendRedirect(WorkflowServletConstants.loginRef(originalUrl));
    }
  }

  /**
   * Accepts relative URLs, and absolute ones whose host equals the request's server name, ignoring
   * case; port and scheme are not compared. For example, /ivy/wf/demo/taskList passes, while
   * //other/x passes only if the server name is other. Unparseable strings are rejected.
   */
  private static boolean isUrlOfThisServer(String url, HttpServletRequest httpRequest)
  {
    try
    {
      URI uri = new URI(url);
      if (uri.getScheme() == null && uri.getRawAuthority() == null)
      {
        return true;
      }
      return uri.getHost() != null && uri.getHost().equalsIgnoreCase(httpRequest.getServerName());
    }
    catch (URISyntaxException ex)
    {
      return false;
    }
  }

  /**
   * Describes one standard workflow page. Its name is the path that selects it, and processType
   * names the standard process that may replace it. requiresLogin makes anonymous users log in
   * first, and contextCreators fill request attributes for the default JSP.
   */
  private static class WorkflowPage
  {
    private final String name;
    private final StandardProcessType processType;
    private final boolean requiresLogin;
    private final ContextCreator<?>[] contextCreators;

    private WorkflowPage(String name)
    {
      this(name, null, false);
    }
    
    private WorkflowPage(String name, StandardProcessType processType, boolean requiresLogin, ContextCreator<?>...contextCreators)
    {
      this.name = name;
      this.processType = processType;
      this.contextCreators = contextCreators;
      this.requiresLogin = requiresLogin;
    }

    private boolean isRequestingPage(IvyRequest request)
    {
      String pageName = StringUtils.substringBefore(request.getUnparsedRequestPath(), "?");
      return pageName.equals(name);
    }

    /**
     * The steps run in a fixed order: missing login, then customized process, then default JSP. As
     * a result, an unknown user is never redirected to the customized process of a page that
     * requires login.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void handleRequest(ServletContext context, IvyRequest request,
            HttpServletResponse response)
            throws PersistencyException, IOException, ServletException
    {
      if (requiresLogin && request.getSession().isSessionUserUnknown())
      {
        redirectToLoginPage(context, request, response);
        return;
      }
        
      IProcessStart customizedProcessStart = getCustomizedProcess(request.getApplication());
      if (customizedProcessStart != null)
      {
        redirectToCustomizedProcess(customizedProcessStart, request, response);
        return;
      }
      forwardToDefaultJsp(context, request, response);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void redirectToLoginPage(ServletContext context,
            IvyRequest request,
            HttpServletResponse response)
            throws IOException, ServletException, PersistencyException
    {
      // Builds /<workflow prefix>/<application>/ without the context path, because request
      // dispatcher paths are relative to the servlet context. The original URL below adds the
      // context path so the browser can return to it after login.
      String requestPathPrefix = new StringBuilder()
        .append("/")
        .append(RequestPrefixPath.WORKFLOW.getPrefixPath())
        .append("/").append(request.getApplication().getName())
        .append("/").toString();
      String originalUrl = new StringBuilder().append(context.getContextPath())
        .append(requestPathPrefix).append(name).toString();
      String loginUrl = new StringBuilder().append(requestPathPrefix).append(WorkflowServletConstants.loginRef(CrossSiteScriptingUtil.encode(originalUrl))).toString();
      context.getRequestDispatcher(loginUrl)
        .forward(request.getHttpRequest(), response);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void forwardToDefaultJsp(ServletContext context, IvyRequest request,
            HttpServletResponse response)
            throws ServletException, IOException, PersistencyException
    {
      StringBuilder uri = new StringBuilder();
      // All pages share one JSP and differ only by pageId, and the client's query string is
      // appended. For example, taskList?x=1 is forwarded to
      // /WEB-INF/jsp/wf/index.jsp?pageId=taskList&x=1.
      uri.append(new StringBuilder().append("/WEB-INF/jsp/wf/index.jsp?pageId=").append(name).toString());
      if (request.getHttpRequest().getQueryString() != null)
      {
        uri.append('&');
        uri.append(request.getHttpRequest().getQueryString());
      }
      request.getHttpRequest().setAttribute("ivyRequest", request);
      request.getHttpRequest().setAttribute("ivyApplication", request.getApplication());
      request.getHttpRequest().setAttribute("ivySession", request.getSession());
      // Each creator runs on every forward; a PersistencyException or IOException it throws aborts
      // the forward.
      for (ContextCreator contextCreator : contextCreators)
      {
        request.getHttpRequest().setAttribute(contextCreator.identifier(), contextCreator.createContext(request));
      }
      context.getRequestDispatcher(uri.toString())
        .forward(request.getHttpRequest(), response);
    }

    private void redirectToCustomizedProcess(IProcessStart customizedProcessStart,
            IvyRequest request,
            HttpServletResponse response)
            throws PersistencyException, IOException
    {
      IApplicationConfigurationManager applicationConfigurationManager = ApplicationConfigurationManagerNavigationUtil
              .getApplicationConfigurationManager(request.getApplication());
      // Each parameter name declared by the standard process type is copied from the request into
      // the start URI. A parameter absent from the request is passed with a null value.
      String[] parameterNames = processType.getParameterNames();
      Pair[] parameters = new Pair[parameterNames.length];
      for (int i = 0; i < parameters.length; i++)
      {
        String parameterName = parameterNames[i];
        String parameterValue = request.getParameter(parameterName);
        parameters[i] = new Pair(parameterName, parameterValue);
      }
      URI redirectUri = RequestUriFactory.createProcessStartUri(applicationConfigurationManager, customizedProcessStart, parameters);
      response.sendRedirect(response.encodeRedirectURL(redirectUri.toASCIIString()));
    }
    
    /**
     * Returns the process start that the application's workflow context registers for this page's
     * process type, or null when the page has none. A null result makes handleRequest use the
     * default JSP.
     */
    private IProcessStart getCustomizedProcess(IApplication application)
            throws PersistencyException
    {
      if (processType == null)
      {
        return null;
      }
      IWorkflowContext wfContext = WorkflowNavigationUtil.getWorkflowContext(application);
      return wfContext.getStandardProcessImplementation(processType);
    }
  }
}
