/*
 * Builds the URLs that HTML dialogs use: process start links, file links, content object links,
 * task start links, workflow app pages, view links and web content links. The String "ref" methods
 * wrap the WebLink methods and turn WebLink.EMPTY into an empty string. Paths are built with
 * UriBuilder from the application or security context path of the process model version given to
 * the constructor. Task, process-link and web-content URIs are made absolute against the engine's
 * external URI. Failures are logged and yield WebLink.EMPTY or "" instead of propagating.
 */
package ch.veltavan.ivy.htmldialog.internal.ref;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.di.scope.FromCaseScope;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.htmldialog.request.IProcessPageRequest;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.PageConstants;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.log.Logger;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;
import java.util.function.Function;

public class HtmlRefBuilder
{
  private static final String FACES_VIEW_PATH = "faces/view";

  private final IRequest request;
  private final ISession session;
  private final IProcessModelVersion pmv;
  protected final Logger runtimeLogger;

  public HtmlRefBuilder(ISession session, IRequest request, IProcessModelVersion pmv, Logger runtimeLogger)
  {
    this.session = session;
    this.request = request;
    this.pmv = pmv;
    this.runtimeLogger = runtimeLogger;
  }

  /**
   * The EMPTY check is by identity, so only the shared WebLink.EMPTY instance maps to ""; any
   * other link is returned in absolute, encoded form.
   */
  public String startref(final String startName)
  {
    var link = startLink(startName);
    if (link == WebLink.EMPTY)
    {
      return "";
    }
    return link.getAbsoluteEncoded();
  }

  public WebLink startLink(String startName) {
    return processstart(startName, IProcessStart::getLink);
  }

  public String startrefFrame(final String startName)
  {
    var link = startInFrameLink(startName);
    if (link == WebLink.EMPTY)
    {
      return "";
    }
    return link.getAbsoluteEncoded();
  }

  public WebLink startInFrameLink(String startName)
  {
    return processstart(startName, IProcessStart::getLinkEmbedded);
  }

  /**
   * Shared by the normal and embedded start variants, which differ only in which IProcessStart
   * link getter is applied. An unknown start name is logged to the runtime logger, and a
   * PersistencyException to the dialog logger; both paths return WebLink.EMPTY.
   */
  private WebLink processstart(String startName, Function<IStartElement, WebLink> function)
  {
    try
    {
      var start = findStartElement(startName);
      if (start != null)
      {
        return function.apply(start);
      }
      runtimeLogger.error("Could not find a start with name ''{0}''", startName);
    }
    catch (PersistencyException ex)
    {
      HtmlDialogContext.LOGGER.error(ex);
    }
    return WebLink.EMPTY;
  }

  /**
   * Runs under Sudo so the lookup does not depend on the current user's rights. The scope version
   * is searched first, then each REQUIRED related version in the order returned, and the first
   * match wins; null means no version has the start.
   */
  private IStartElement findStartElement(final String startName)
  {
    return Sudo.get(() ->
    {
      IProcessModelVersion startPmv = getSearchScopeStartPmv();
      IStartElement startElement = findStartElement(startName, startPmv);
      if (startElement != null)
      {
        return startElement;
      }
      for (IProcessModelVersion relatedPmv : startPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED))
      {
        startElement = findStartElement(startName, relatedPmv);
        if (startElement != null)
        {
          return startElement;
        }
      }
      return null;
    });
  }

  /**
   * Prefers the version bound in the current case's scope and falls back to the constructor's pmv
   * when there is no current case or the injector returns null.
   */
  private IProcessModelVersion getSearchScopeStartPmv()
  {
    if (ICase.current() == null)
    {
      return pmv;
    }
    var processModelVersion = DiCore.getGlobalInjector().getInstance(IProcessModelVersion.class, FromCaseScope.class);
    if (processModelVersion == null)
    {
      return pmv;
    }
    return processModelVersion;
  }

  /**
   * This static overload searches a single version, and its pmv parameter shadows the field.
   */
  private static IStartElement findStartElement(final String startName, IProcessModelVersion pmv)
  {
    var wpmv = IWorkflowProcessModelVersion.of(pmv);
    IStartElement startElement = wpmv.findStartElement(startName);

    // if no start matches the name directly, look it up by its user friendly request path
    if (startElement == null)
    {
      startElement = wpmv.findStartElementByUserFriendlyRequestPath(startName);
    }
    return startElement;
  }

  public String fileref(File file)
  {
    if (file != null)
    {
      return fileref(file.getPath(), file.isTemporary());
    }
    return "";
  }

  /**
   * Unlike the other link methods, a null file yields null rather than WebLink.EMPTY, so callers
   * of this overload must check for null.
   */
  public WebLink fileLink(File file)
  {
    if (file == null)
    {
      return null;
    }
    return fileLink(file.getPath(), file.isTemporary());
  }

  public String fileref(String path, boolean isTemporary)
  {
    var link = fileLink(path, isTemporary);
    if (link == WebLink.EMPTY)
    {
      return "";
    }
    return link.getAbsoluteEncoded();
  }

  /**
   * A null path, or a PersistencyException while resolving the application, yields WebLink.EMPTY.
   */
  public WebLink fileLink(String path, boolean isTemporary)
  {
    if (path != null)
    {
      try
      {
        String contextPath = pmv.getApplication().getContextPath();
        return IWebLinkFactory.create(createFileUri(contextPath, path, isTemporary));
      }
      catch (PersistencyException ex)
      {
        HtmlDialogContext.LOGGER.error("Could not calculate fileLink(), because application of request {0} could not be determined.", ex, this);
      }
    }
    return WebLink.EMPTY;
  }

  /**
   * The segments are the context path, then "file", then "session" for temporary files or
   * "application" otherwise, and then the file path.
   */
  private static URI createFileUri(String contextPath, String filePath, boolean isTemporary)
  {
    return UriBuilder.create().path(contextPath).path("file").path(isTemporary ? "session" : "application").path(filePath).toUri();
  }

  /**
   * Unlike startref and fileref, this returns getAbsolute rather than the encoded form.
   */
  public String coref(String coUri)
  {
    var link = coLink(coUri);
    if (link == WebLink.EMPTY)
    {
      return "";
    }
    return link.getAbsolute();
  }

  /**
   * A null path or a null pmv yields EMPTY. An unknown path becomes a null object, which the
   * overload below also maps to EMPTY.
   */
  public WebLink coLink(String cmsPath)
  {
    if (cmsPath == null || pmv == null)
    {
      return WebLink.EMPTY;
    }
    var cm = ContentManagement.of(pmv);
    var co = cm.findObject(cmsPath).orElse(null);
    return coLink(co);
  }

  public String coref(ContentObject co)
  {
    var link = coLink(co);
    if (link == WebLink.EMPTY)
    {
      return "";
    }
    return link.getAbsolute();
  }

  /**
   * Only content objects of type FILE get a link. The value is looked up in the object's own CMS,
   * not in the pmv, and resolved for the session's content locale; if nothing resolves, the result
   * is EMPTY.
   */
  public WebLink coLink(ContentObject co)
  {
    if (co == null || co.meta().contentObjectType() != ContentObjectType.FILE)
    {
      return WebLink.EMPTY;
    }
    var cm = ContentManagement.of(co.cms());
    return cm.findValue(co)
            .resolve(session.getContentLocale())
            .map(ContentManagementManager::link)
            .orElse(WebLink.EMPTY);
  }

  /**
   * The lambda ignores its argument and reads the captured taskToStart, which is the same object
   * passed in as the task.
   */
  public String taskstartref(ITask taskToStart)
  {
    return taskstart(taskToStart, task -> taskToStart.getStartLink().toUri());
  }

  public String taskstartrefFrame(ITask taskToStart)
  {
    return taskstart(taskToStart, task -> taskToStart.getStartLinkEmbedded().toUri());
  }

  /**
   * A null task or a PersistencyException yields "". Otherwise the URI from the function is made
   * absolute and rendered as ASCII.
   */
  private String taskstart(ITask task, Function<ITask, URI> function)
  {
    if (task != null)
    {
      try
      {
        URI uri = function.apply(task);
        return makeUriAbsolute(uri).toASCIIString();
      }
      catch (PersistencyException ex)
      {
        HtmlDialogContext.LOGGER.error("Could not get full request path of task ''{0}''", ex, task);
        return "";
      }
    }
    return "";
  }

  /**
   * Each workflow page pair below differs only in the AppPage constant. The Ref form is the
   * absolute, encoded string of the Link form, and both are rooted at the application context
   * path.
   */
  public String taskListRef()
  {
    return getWorkflowServletRef(DefaultPageConstants.AppPage.TASKS);
  }

  public WebLink taskListLink()
  {
    return getWorkflowServletLink(DefaultPageConstants.AppPage.TASKS);
  }

  public String processStartListRef()
  {
    return getWorkflowServletRef(DefaultPageConstants.AppPage.STARTS);
  }

  public WebLink processStartListLink()
  {
    return getWorkflowServletLink(DefaultPageConstants.AppPage.STARTS);
  }

  public String applicationHomeRef()
  {
    return getWorkflowServletRef(DefaultPageConstants.AppPage.HOME);
  }

  public WebLink appHomeLink()
  {
    return getWorkflowServletLink(DefaultPageConstants.AppPage.HOME);
  }

  public String loginRef()
  {
    return getWorkflowServletRef(DefaultPageConstants.AppPage.LOGIN);
  }

  public WebLink loginLink()
  {
    return getWorkflowServletLink(DefaultPageConstants.AppPage.LOGIN);
  }

  public WebLink userNotificationSettingsLink()
  {
    return getWorkflowServletLink(DefaultPageConstants.AppPage.USER_NOTIFICATION_SETTINGS);
  }

  /**
   * Rooted at the application context path; compare baseLink, which uses the security context
   * path.
   */
  public WebLink appBaseLink()
  {
    URI uri = getApplicationBaseUriBuilder().toUri();
    return IWebLinkFactory.create(uri);
  }

  /**
   * The segments are the application context path, "faces/view", the pmv version name and then
   * viewPath.
   */
  public WebLink viewLink(String viewPath)
  {
    URI uri = getApplicationBaseUriBuilder().path(FACES_VIEW_PATH).path(pmv.getVersionName()).path(viewPath).toUri();
    return IWebLinkFactory.create(uri);
  }

  public WebLink baseLink()
  {
    URI uri = getSecurityContextBaseUriBuilder().toUri();
    return IWebLinkFactory.create(uri);
  }

  /**
   * Uses the HOME page path, but under the security context path rather than the application path
   * that appHomeLink uses.
   */
  public WebLink homeLink()
  {
    URI uri = getSecurityContextBaseUriBuilder().path(DefaultPageConstants.AppPage.HOME.path).toUri();
    return IWebLinkFactory.create(uri);
  }

  /**
   * The base here is the security context path, not the application context path used by
   * getApplicationBaseUriBuilder.
   */
  private UriBuilder getSecurityContextBaseUriBuilder()
  {
    return UriBuilder.create().path(pmv.getApplication().getSecurityContext().contextPath());
  }

  private UriBuilder getApplicationBaseUriBuilder()
  {
    return UriBuilder.create().path(pmv.getApplication().getContextPath());
  }

  private WebLink getWorkflowServletLink(DefaultPageConstants.AppPage page)
  {
    URI uri = getApplicationBaseUriBuilder().path(page.path).toUri();
    return IWebLinkFactory.create(uri);
  }

  private String getWorkflowServletRef(DefaultPageConstants.AppPage page)
  {
    return getWorkflowServletLink(page).getAbsoluteEncoded();
  }

  /**
   * An absolute URI is returned as is. A relative one such as /a/b is resolved with java.net.URI
   * rules, so it takes the scheme and authority of the external URI and keeps its own path.
   */
  private final URI makeUriAbsolute(URI uri)
  {
    if (uri.isAbsolute())
    {
      return uri;
    }
    return getAbsoluteServerUri().resolve(uri);
  }

  /**
   * Catches any Exception, logs it to the runtime logger and returns "", so a failing request type
   * or lookup never escapes to the caller.
   */
  public String ref(String linkName)
  {
    try
    {
      return makeUriAbsolute(createProcessLinkUri(RequestUtil.getRequest(IProcessPageRequest.class, request), linkName)).toASCIIString();
    }
    catch (Exception ex)
    {
      runtimeLogger.error("Execution of ref() macro failed", ex);
    }
    return "";
  }

  /**
   * The PID and PROCESS_ID parameters are read XSS-aware. The process model version comes from the
   * request, not from this builder's pmv.
   */
  private static URI createProcessLinkUri(IProcessPageRequest request, String processLinkName)
  {
    String pid = request.getFirstParameterXssAware(ReservedRequestParameter.PID.getParameter());
    String processId = request.getFirstParameterXssAware(ReservedRequestParameter.PROCESS_ID.getParameter());
    ITask task = request.getTask();
    return PageConstants.createProcessLinkUri(request.getProcessModelVersion(), processLinkName, processId, pid, task);
  }

  /**
   * A PersistencyException while resolving the application is logged together with the requested
   * path, and "" is returned.
   */
  public String wr(String relativeWebContentUrl)
  {
    try
    {
      return makeUriAbsolute(createWebContentLinkUri(pmv, relativeWebContentUrl)).toASCIIString();
    }
    catch (PersistencyException ex)
    {
      HtmlDialogContext.LOGGER.error("Could not create web content link to file: {0}", ex, relativeWebContentUrl);
    }
    return "";
  }

  /**
   * The segments are the application context path, "page", the version name and then the relative
   * URL.
   */
  private static URI createWebContentLinkUri(IProcessModelVersion pmv, String relativeWebContentUrl)
  {
    return UriBuilder.create()
            .path(pmv.getApplication().getContextPath())
            .path("page").path(pmv.getVersionName()).path(relativeWebContentUrl).toUri();
  }

  /**
   * Serves as the base for every absolute task, process-link and web-content URI built here.
   */
  private static URI getAbsoluteServerUri()
  {
    return EngineUriResolver.instance().external();
  }

}
