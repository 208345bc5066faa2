/*
 * Builds links for HTML dialog macros: process starts, task starts, files, content objects,
 * application pages, views, process links and web content. The *Link methods return WebLink
 * objects, usually WebLink.EMPTY on failure. The *ref methods wrap them and return a string, with
 * an empty string for the empty link. Paths are assembled with UriBuilder from the project's
 * application context path or its security context path. Relative URIs are made absolute against
 * the engine's external URI. The session supplies the content locale, the request supplies process
 * link parameters, and the project scopes every lookup.
 */
package ch.veltavan.ivy.htmldialog.internal.ref;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.di.scope.FromCaseScope;
import ch.veltavan.ivy.application.project.Project;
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
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.request.restricted.DefaultPageConstants.AppPage;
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

  /**
   * Segment placed between the application context path and the project name in viewLink.
   */
  private static final String FACES_VIEW_PATH = "faces/view";
  private final IRequest request;
  private final ISession session;
  private final Project project;
  protected final Logger runtimeLogger;

  public HtmlRefBuilder(ISession session, IRequest request, Project project, Logger runtimeLogger)
  {
    this.session = session;
    this.request = request;
    this.project = project;
    this.runtimeLogger = runtimeLogger;
  }

  /**
   * The identity check against WebLink.EMPTY relies on failures returning that exact shared
   * instance.
   */
  public String startref(final String startName)
  {
    var link = startLink(startName);
    if (link == WebLink.EMPTY) {return "";}
    return link.getAbsoluteEncoded();
  }

  public WebLink startLink(String startName) {
    return processstart(startName, IProcessStart::getLink);
  }

  public String startrefFrame(final String startName)
  {
    var link = startInFrameLink(startName);
    if (link == WebLink.EMPTY) {return "";}
    return link.getAbsoluteEncoded();      
  }

  public WebLink startInFrameLink(String startName)
  {
    return processstart(startName, IProcessStart::getLinkEmbedded);
  }

  /**
   * Every failure returns WebLink.EMPTY. A missing start is reported to the runtime logger, while
   * persistence errors go to the class-wide dialog logger.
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
   * Runs under Sudo so the lookup is not limited by the current session's permissions. The
   * search-scope project is checked first, then each of its required projects in the order listed,
   * and the first match wins.
   */
  private IStartElement findStartElement(final String startName)
  {
    return Sudo.get(() -> {
      Project startProject = getSearchScopeStartProject();
      IStartElement startElement = findStartElement(startName, startProject);
      if (startElement != null) {return startElement;}
      for (var relatedProject : startProject.allRequiredProjects().toList())
      {
        startElement = findStartElement(startName, relatedProject);
        if (startElement != null) {return startElement;}
      }
      return null;
    });
  }

  /**
   * Inside a case, the project bound to the case scope takes priority over the constructor's
   * project when the injector provides one. Without a case, or if none is provided, the
   * constructor's project is used.
   */
  private Project getSearchScopeStartProject()
  {
    if (ICase.current() == null)
    {
      return project;
    }
    Project processModelVersion = DiCore.getGlobalInjector().getInstance(Project.class, FromCaseScope.class);
    if (processModelVersion == null) {return project;}
    return processModelVersion;
  }

  /**
   * Tries the start name first and falls back to a user-friendly request path. Null means neither
   * matched in this project.
   */
  private static IStartElement findStartElement(final String startName, Project project)
  {
    IWorkflowProcessModelVersion wfPmv = IWorkflowProcessModelVersion.of(project);
    var startElement = wfPmv.findStartElement(startName);
    if (startElement == null)
    {
      startElement = wfPmv.findStartElementByUserFriendlyRequestPath(startName);
    }
    return startElement;
  }
    

  public String fileref(File file) {
    if (file != null) {
      return fileref(file.getPath(), file.isTemporary());
    }
    return "";
  }

  /**
   * A null File yields null here, whereas the path overload returns WebLink.EMPTY for a null path.
   */
  public WebLink fileLink(File file) {
    if (file == null)
    {
      return null;
    }
    return fileLink(file.getPath(), file.isTemporary());
  }

  public String fileref(String path, boolean isTemporary) {
    var link = fileLink(path, isTemporary);
    if (link == WebLink.EMPTY) {return "";}
    return link.getAbsoluteEncoded();
  }
  
  public WebLink fileLink(String path, boolean isTemporary) {
    if (path != null) {
      try {
        String contextPath = project.app().unversionizedContextPath();
        return IWebLinkFactory.create(createFileUri(contextPath, path, isTemporary));
      }
      catch (PersistencyException ex) {
      HtmlDialogContext.LOGGER.error("Could not calculate fileLink(), because application of request {0} could not be determined.",
                                     ex, this);
      }
    }
    return WebLink.EMPTY;
  }

  /**
   * A temporary file under context path "/app" with path "a/b.txt" becomes
   * "/app/file/session/a/b.txt". Non-temporary files use "application" instead of "session".
   */
  private static URI createFileUri(String contextPath, String filePath, boolean isTemporary) {
    return UriBuilder.create().path(contextPath).path("file").path(isTemporary ? "session" : "application")
            .path(filePath).toUri();
  }

  
  /**
   * Unlike the other ref methods, this one returns getAbsolute rather than getAbsoluteEncoded.
   */
  public String coref(String coUri) {
    var link = coLink(coUri);
    if (link == WebLink.EMPTY) {return "";}
    return link.getAbsolute();
  }

  /**
   * A path that is not found resolves to a null content object, which the overload below turns
   * into WebLink.EMPTY.
   */
  public WebLink coLink(String cmsPath)
  {
    if (cmsPath != null && project != null)
    {
      ContentManagement cm = ContentManagement.of(project);
      ContentObject co = cm.findObject(cmsPath).orElse(null);
      return coLink(co);
    }
    return WebLink.EMPTY;
  }

  
  public String coref(ContentObject co) {
    var link = coLink(co);
    if (link == WebLink.EMPTY) {return "";}
    return link.getAbsolute();
  }

  /**
   * Only FILE content objects produce a link. The value is resolved for the session's content
   * locale, and an empty result gives WebLink.EMPTY.
   */
  public WebLink coLink(ContentObject co)
  {
    if (co != null && co.meta().contentObjectType() == ContentObjectType.FILE)
    {
      ContentManagement cm = ContentManagement.of(co.cms());
      WebLink link = cm.findValue(co)
              .resolve(session.getContentLocale())
              .map(ContentManagementManager::link)
              .orElse(WebLink.EMPTY);
      return link;
    }
    return WebLink.EMPTY;
  }

  
  public String taskstartref(ITask taskToStart)
  {
    return taskstart(taskToStart, t -> taskToStart.getStartLink().toUri());
  }

  public String taskstartrefFrame(ITask taskToStart)
  {
    return taskstart(taskToStart, t -> taskToStart.getStartLinkEmbedded().toUri());
  }

  /**
   * Null tasks and persistence errors yield an empty string. A relative start URI is resolved
   * against the external engine URI before ASCII encoding.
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
      }
    }
    return "";
  }
  
  public String taskListRef()
  {
    return toSecurityContextRef(AppPage.TASKS);
  }

  public WebLink taskListLink()
  {
    return toSecurityContextLink(AppPage.TASKS);
  }
  
  public String processStartListRef()
  {
    return toSecurityContextRef(AppPage.STARTS);
  }
  
  public WebLink processStartListLink()
  {
    return toSecurityContextLink(AppPage.STARTS);
  }

  public String applicationHomeRef()
  {
    return toAppRef(AppPage.HOME);
  }

  public WebLink appHomeLink()
  {
    return toAppLink(AppPage.HOME);
  }

  public String loginRef()
  {
    return toSecurityContextRef(AppPage.LOGIN);
  }

  public WebLink loginLink()
  {
    return toSecurityContextLink(AppPage.LOGIN);
  }

  public WebLink userNotificationSettingsLink()
  {
    return toSecurityContextLink(AppPage.USER_NOTIFICATION_SETTINGS);
  }

  /**
   * Both this method and viewLink are rooted at the application context path, while baseLink,
   * homeLink and the toSecurityContext* helpers use the security context path.
   */
  public WebLink appBaseLink()
  {
    return IWebLinkFactory.create(getApplicationBaseUriBuilder().toUri());
  }

  /**
   * For example view path "x.xhtml" in project "p" becomes "<app context>/faces/view/p/x.xhtml".
   */
  public WebLink viewLink(String viewPath)
  {
    URI uri = getApplicationBaseUriBuilder().path(FACES_VIEW_PATH).path(project.name()).path(viewPath).toUri();
    return IWebLinkFactory.create(uri);
  }

  public WebLink baseLink()
  {
    URI uri = getSecurityContextBaseUriBuilder().toUri();
    return IWebLinkFactory.create(uri);
  }

  public WebLink homeLink()
  {
    URI uri = getSecurityContextBaseUriBuilder().path(AppPage.HOME.path).toUri();
    return IWebLinkFactory.create(uri);
  }
  
  private UriBuilder getSecurityContextBaseUriBuilder()
  {
    return UriBuilder.create().path(project.app().securityContext().contextPath());
  }
  
  private UriBuilder getApplicationBaseUriBuilder()
  {
    return UriBuilder.create().path(project.app().contextPath());
  }

  private WebLink toAppLink(AppPage page)
  {
    URI uri = UriBuilder.create().path(project.app().contextPath()).path(page.path).toUri();
    return IWebLinkFactory.create(uri);
  }
  
  private WebLink toSecurityContextLink(AppPage page)
  {
    URI uri = UriBuilder.create().path(project.app().securityContext().contextPath()).path(page.path).toUri();
    return IWebLinkFactory.create(uri);
  }

  private String toAppRef(AppPage page)
  {
    return toAppLink(page).getAbsoluteEncoded();
  }

  private String toSecurityContextRef(AppPage page)
  {
    return toSecurityContextLink(page).getAbsoluteEncoded();
  }

  /**
   * Already absolute URIs are returned unchanged, so only relative ones depend on the external
   * engine URI.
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
   * Needs the current request to be a process page request. Any exception, including a failed cast
   * or lookup, is logged to the runtime logger and yields an empty string.
   */
  public String ref(String linkName) {
    try {
      return makeUriAbsolute(createProcessLinkUri(request.getRequest(IProcessPageRequest.class), linkName)).toASCIIString();
    }
    catch (Exception ex) {
      runtimeLogger.error("Execution of ref() macro failed", ex);
    }
    return "";
  }
  
  /**
   * The PID and PROCESS_ID parameters are read XSS-aware from the current request and passed on
   * with its task, so the link targets the same process context.
   */
  private static URI createProcessLinkUri(IProcessPageRequest request, String processLinkName) {
    final var pid = request.getFirstParameterXssAware(ReservedRequestParameter.PID.getParameter());
    var processId = request.getFirstParameterXssAware(ReservedRequestParameter.PROCESS_ID.getParameter());
    var task = request.getTask();
    return PageConstants.createProcessLinkUri(request.project(), processLinkName, processId, pid, task);
  }

  
  public String wr(String relativeWebContentUrl) {
    try {
      return makeUriAbsolute(createWebContentLinkUri(project, relativeWebContentUrl)).toASCIIString();
    }
    catch (PersistencyException ex) {
      HtmlDialogContext.LOGGER.error("Could not create web content link to file: {0}", ex, relativeWebContentUrl);
    }
    return "";
  }

  /**
   * For example project "p" and "css/a.css" give "<app context>/page/p/css/a.css".
   */
  private static URI createWebContentLinkUri(Project project, String relativeWebContentUrl) {
    return UriBuilder.create().path(project.app().contextPath())
            .path("page")
            .path(project.name())
            .path(relativeWebContentUrl).toUri();
  }

  private static URI getAbsoluteServerUri() {
    return EngineUriResolver.instance().external();
  }

}
