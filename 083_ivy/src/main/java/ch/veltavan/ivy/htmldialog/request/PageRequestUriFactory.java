/*
 * Builds URIs for process links, web content and JSP pages of a process model version. Most links
 * are relative references resolved against a base path made of the servlet base path, a request
 * prefix, the application name and the version name. The protocol-aware process link form makes
 * the link absolute only when the wanted scheme differs from that of the current HTTP request,
 * taking host and port from that request.
 */
package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IHttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.request.RequestUriFactory;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.GuidUtil;
import ch.veltavan.util.IvyRuntimeException;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class can be used to create URIs, that internally contains process related context information.
 */
public class PageRequestUriFactory
{
  /**
   * Creates a URI that links to the specified process link, in the same method
   * of the current session.
   * 
   * @return the create <code>URI</code> in the current session
   */
  public static URI createProcessLinkUri(IProcessPageRequest request, String processLinkName)
          throws PersistencyException
  {
    // Reuses the reserved process id and pid parameters of the current request, together with its
    // task, so the link is built from the current request's context.
    String pid = request.getFirstParameterXssAware(ReservedRequestParameter.PID.getParameter());
    String processId = request.getFirstParameterXssAware(ReservedRequestParameter.PROCESS_ID.getParameter());
    ITask task = request.getTask();

    return createProcessLinkUri(request, processLinkName, processId, pid, task);
  }

  
  /**
   * Creates a processlinik URI
   */
  public static URI createProcessLinkUri(IHttpProcessModelVersionRequest request,
      String processLinkName, String processId, String pid, ITask task)
  {
    // The path processId/pid/processLinkName is relative, so resolving it against the base (which
    // ends with '/') appends it; e.g. ids 12 and 3 with link name go give 12/3/go, plus the task
    // id query.
    StringBuilder path = new StringBuilder();
    path.append(processId);
    path.append('/');
    path.append(pid);
    path.append('/');
    path.append(processLinkName);

    StringBuilder query = new StringBuilder();
    query.append(ReservedRequestParameter.TASK_ID.getParameter());
    query.append('=');
    // The task must not be null, since its id is read for the query.
    query.append(task.getId());
        
    return getProcessModelVersionBaseUri(request, RequestPrefixPath.PROCESS).resolve(
            RequestUriFactory.createUri(path.toString(), query.toString()));
  }

  /**
   * Creates a URI that links to the specified process link, in the same method and session of
   * the current session.
   * Created url might be absolute depending on useSecureProtocol parameter.
   *
   * @return the created <code>URI</code>
   */
  public static URI createProcessLinkUri(IProcessPageRequest request, String processLinkName, boolean useSecureProtocol)
          throws PersistencyException
  {
    URI processLinkUri = PageRequestUriFactory.createProcessLinkUri(request, processLinkName);
    URI serverUri = createServerUri(request, useSecureProtocol);
    // Null means the current scheme already matches, so the relative link is returned as is;
    // otherwise the link takes scheme, host and port from serverUri.
    if (serverUri == null)
    {
      return processLinkUri;
    }

    return serverUri.resolve(processLinkUri);
  }
    
  private static URI createServerUri(IProcessPageRequest request, boolean useSecureProtocol) throws PersistencyException
  {
    String protocol = null;
    String host = null;
    int port = -1;
    // True exactly when the wanted scheme differs from the current request's: an https link asked
    // for from an http request, or the reverse.
    if ((useSecureProtocol && !request.getHttpServletRequest().isSecure()) 
            || (!useSecureProtocol && request.getHttpServletRequest().isSecure()))
    {
      if (useSecureProtocol)
      {
        protocol = IServerPortResolver.HTTPS_PROTOCOL;
      }
      else
      {
        protocol = IServerPortResolver.HTTP_PROTOCOL;
      }

      host = request.getHttpServletRequest().getServerName();
      if (useSecureProtocol)
      {
        port = request.getSecureServerPort();
        if (port == 443)
        {
          port = -1;
        }
      }
      else
      {
        port = request.getUnsecureServerPort();
        if (port == 80)
        {
          port = -1;
        }
      }
      
      try
      {
        // Only scheme, host and port are set, and -1 leaves the port out.
        return new URI(protocol, null, host, port, null, null, null);
      }
      catch (URISyntaxException ex)
      {
        throw new IvyRuntimeException(ex);
      }
    }
    
    return null;
  }

  /**
   * <b>Only useable when running in the Ivy engine context</b>
   * <p>
   *   Creates a URI that links to any web content which is part of a process model version.
   *   The given URI must relative (e.g. not start with /)
   * 
   * @return the create <code>URI</code>
   */
  public static URI createWebContentLinkUri(IHttpProcessModelVersionRequest request, String relativeWebContentUrl, boolean forceCacheRefresh) throws PersistencyException
  {
    URI uri;
    StringBuilder query = new StringBuilder();
    if (forceCacheRefresh)
    {
      // A freshly generated id as the version query makes each returned URL distinct, so a cached
      // copy under an earlier URL is not reused.
      query.append("version=");
      query.append(GuidUtil.generateID());
      
      uri = RequestUriFactory.createUri(relativeWebContentUrl, query.toString());     
    }
    else
    {
      uri = RequestUriFactory.createUri(relativeWebContentUrl);
    }    
    
    // The given URL must be relative: a path starting with '/' would replace the base path on
    // resolve instead of being appended.
    URI baseUri = getProcessModelVersionBaseUri(request, RequestPrefixPath.PAGE);
    return baseUri.resolve(uri);
  }

  public static URI createJspUri(IContentObjectValue cov) throws PersistencyException
  {
    // This check runs only when assertions are enabled; without them any content object type
    // passes.
    assert(cov.getContentObject().getContentObjectType().getCoType() == CoType.PAGE
        || cov.getContentObject().getContentObjectType().getCoType() == CoType.JSP
        || cov.getContentObject().getContentObjectType().getCoType() == CoType.PANEL) : "Given content object value is of wrong type";

    StringBuilder path = new StringBuilder();
    path.append('/');
    // Drops the first character of the content object URI and puts '/' in front, so /Pages/Start
    // with guid g gives /Pages/Start/g.jsp; an empty URI makes substring throw.
    path.append(cov.getContentObject().getUri().substring(1));
    path.append('/');
    path.append(cov.getGuid());
    path.append(".jsp");

    return RequestUriFactory.createUri(path.toString());
  }

  public static URI getProcessModelVersionBaseUri(IHttpProcessModelVersionRequest request, RequestPrefixPath requestPrefix) throws PersistencyException
  {
    StringBuilder path = new StringBuilder();
    path.append(request.getServletBasePath());
    path.append('/');
    path.append(requestPrefix.getPrefixPath());
    path.append('/');
    path.append(request.getApplication().getName());
    path.append('/');
    path.append(request.getProcessModelVersion().getVersionName());
    // The trailing slash makes resolve append relative paths; without it the version segment would
    // be replaced, e.g. app/1 resolving img/a.png would give app/img/a.png.
    path.append('/');

    return RequestUriFactory.createUri(path.toString());
  }

  public static URI createWebContentUri(IApplicationConfigurationManager applicationConfigurationManager, IProcessModelVersion pmv, String webContentUri) throws PersistencyException, URISyntaxException
  {
    URI uri = RequestUriFactory.createUri(webContentUri);

    // Resolves like createWebContentLinkUri, but the base comes from the configuration manager and
    // process model version instead of a request.
    URI baseUri = RequestUriFactory.getProcessModelVersionBaseUri(
            applicationConfigurationManager, pmv, RequestPrefixPath.PAGE, true);
    return baseUri.resolve(uri);
  }
}
