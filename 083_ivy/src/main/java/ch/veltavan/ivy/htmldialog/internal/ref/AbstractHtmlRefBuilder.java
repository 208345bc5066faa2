/*
 * Builds absolute URL strings for HTML dialog macros: process starts, files, content objects, task
 * starts and fixed workflow pages. Each public method asks RequestUriFactory for a URI under the
 * subclass's getContextPath, then passes it to makeUriAbsolute, which resolves it against the
 * subclass's getAbsoluteServerUri. Most failures are logged and return
 * HtmlDialogContext.HTML_MACRO_NO_VALUE, so a page still renders; getWorkflowServletLink instead
 * throws when the application name can't be read. Start and content lookups run through the
 * security manager's system execution.
 */
package ch.veltavan.ivy.htmldialog.internal.ref;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.htmldialog.internal.SimpleHtmlDialogContext;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.request.RequestUriFactory;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.di.scope.FromCaseScope;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.concurrent.Callable;

public abstract class AbstractHtmlRefBuilder
{
  /**
   * Used only by coref(IContentObject), to pick the content locale of the value.
   */
  private final IProcessModelVersionRequest request;
  protected final IIvyProject project;
  protected final Logger runtimeLogger;

  public AbstractHtmlRefBuilder(IProcessModelVersionRequest request, IIvyProject project, Logger runtimeLogger)
  {
    this.request = request;
    this.project = project;
    this.runtimeLogger = runtimeLogger;
  }

  /**
   * Returns the start's absolute URI. When no start matches, the name is logged to runtimeLogger;
   * a PersistencyException goes to the dialog logger. Both cases return the no-value marker.
   */
  public String startref(String startName)
  {
    try
    {
      IStartElement start = findStartElement(startName);
      if (start != null)
      {
        return makeUriAbsolute(RequestUriFactory.createRequestUri(getContextPath(), start)).toASCIIString();
      }
      runtimeLogger.error("Could not find a start with name ''{0}''", startName);
    }
    catch (PersistencyException ex)
    {
      SimpleHtmlDialogContext.LOGGER.error(ex);
    }
    return HtmlDialogContext.HTML_MACRO_NO_VALUE;
  }

  /**
   * Runs inside executeAsSystem2. It checks the scope project first, then each of that project's
   * required projects in the order they are returned, and stops at the first hit. It returns null
   * when nothing matches.
   */
  private IStartElement findStartElement(final String startName)
  {
    ISecurityManager sec = SecurityManagerFactory.getSecurityManager();
    return sec.executeAsSystem2(() ->
    {
      IIvyProject startProject = getSearchScopeStartProject();
      IStartElement startElement = findStartElement(startName, startProject);
      if (startElement != null)
      {
        return startElement;
      }
      for (IIvyProject ivyProject : startProject.getAllRequiredProjects())
      {
        startElement = findStartElement(startName, ivyProject);
        if (startElement != null)
        {
          return startElement;
        }
      }
      return null;
    });
  }

  /**
   * Falls back to the builder's own project when MetaData has no case, or when the case-scoped
   * injector yields no process model version. Otherwise the search starts at the project of that
   * case's version.
   */
  private IIvyProject getSearchScopeStartProject()
  {
    if (MetaData.getCase() == null)
    {
      return project;
    }

    IProcessModelVersion processModelVersion = DiCore.getGlobalInjector().getInstance(IProcessModelVersion.class, FromCaseScope.class);
    if (processModelVersion == null)
    {
      return project;
    }
    return IvyProjectNavigationUtil.getIvyProject(processModelVersion);
  }

  /**
   * An exact start name is tried before the user-friendly request path, so a string that matches
   * both returns the name match.
   */
  private IStartElement findStartElement(String startName, IIvyProject ivyProject)
  {
    IWorkflowProcessModelVersion wpmv = ivyProject.getWorkflowProcessModelVersion();
    IStartElement startElement = wpmv.findStartElement(startName);
    if (startElement == null)
    {
      startElement = wpmv.findStartElementByUserFriendlyRequestPath(startName);
    }
    return startElement;
  }

  /**
   * A null file gives the no-value marker; otherwise its path and temporary flag decide the URI.
   */
  public String fileref(File file)
  {
    if (file != null)
    {
      return fileref(file.getPath(), file.isTemporary());
    }
    return HtmlDialogContext.HTML_MACRO_NO_VALUE;
  }

  /**
   * A null path gives the marker. If the application name can't be read, the error is logged
   * together with this builder and the marker is returned.
   */
  public String fileref(String path, boolean isTemporary)
  {
    if (path != null)
    {
      try
      {
        String applicationName = getApplicationName();
        return makeUriAbsolute(RequestUriFactory.createFileUri(getContextPath(), applicationName, path, isTemporary)).toASCIIString();
      }
      catch (PersistencyException ex)
      {
        SimpleHtmlDialogContext.LOGGER.error(
                "Could not calculate fileref(), because application of request {0} could not be determined.",
                ex, this);
      }
    }
    return HtmlDialogContext.HTML_MACRO_NO_VALUE;
  }

  /**
   * Needs both coUri and project to be non-null. The content object is looked up as system and
   * handed to coref(IContentObject); an object that isn't found arrives there as null and yields
   * the marker.
   */
  public String coref(final String coUri)
  {
    if (coUri != null && project != null)
    {
      try
      {
        return SecurityManagerFactory.getSecurityManager().executeAsSystem2(new Callable<String>()
        {

          @Override
          public String call() throws PersistencyException
          {
            IContentObject co = project.getContentManagementSystem().findContentObject(coUri);
            return coref(co);
          }
        });
      }
      catch (PersistencyException ex)
      {
        SimpleHtmlDialogContext.LOGGER.error("Content object {0} could not be retrieved", ex, coUri);
      }
    }
    return HtmlDialogContext.HTML_MACRO_NO_VALUE;
  }

  /**
   * Only content objects whose type is downloadable get a link; null and other types return the
   * marker. The value is fetched for the request's content locale, with null as the first
   * argument.
   */
  public String coref(IContentObject co)
  {
    try
    {
      if (co != null && co.getContentObjectType().isDownloadable())
      {
        Locale locale = request.getContentLocale();
        IContentObjectValue cov = co.getValue(null, locale);
        return makeUriAbsolute(RequestUriFactory.createCmRequestUri(getContextPath(), cov)).toASCIIString();
      }
    }
    catch (PersistencyException ex)
    {
      SimpleHtmlDialogContext.LOGGER.error("Calculation of request uri for content object {0} failed", ex, co);
    }
    return HtmlDialogContext.HTML_MACRO_NO_VALUE;
  }

  /**
   * A null task, or a failure to read its request path, returns the marker.
   */
  public String taskstartref(ITask taskToStart)
  {
    if (taskToStart != null)
    {
      try
      {
        return makeUriAbsolute(RequestUriFactory.createTaskStartUri(getContextPath(), taskToStart)).toASCIIString();
      }
      catch (PersistencyException ex)
      {
        SimpleHtmlDialogContext.LOGGER.error("Could not get full request path of task ''{0}''", ex, taskToStart);
      }
    }

    return HtmlDialogContext.HTML_MACRO_NO_VALUE;
  }

  /**
   * This and the next three refs differ only in the last path segment they pass to
   * getWorkflowServletLink.
   */
  public String taskListRef()
  {
    return getWorkflowServletLink("taskList");
  }

  public String processStartListRef()
  {
    return getWorkflowServletLink("processStartList");
  }

  public String applicationHomeRef()
  {
    return getWorkflowServletLink("applicationHome");
  }

  public String loginRef()
  {
    return getWorkflowServletLink("login");
  }

  /**
   * Example: context "/ivy", prefix P, application "demo" and ref "login" give
   * "/ivy/P/demo/login", which is then made absolute. A PersistencyException becomes an
   * IvyRuntimeException here rather than the marker; a malformed URI is logged and returns the
   * marker.
   */
  protected String getWorkflowServletLink(String ref)
  {
    try
    {
      URI wfRef = new URI(getContextPath() + "/" + RequestPrefixPath.WORKFLOW.getPrefixPath() + "/" + getApplicationName() + "/" + ref);
      return makeUriAbsolute(wfRef).toASCIIString();
    }
    catch (PersistencyException e)
    {
      throw new IvyRuntimeException("Could not get application name this must not happen!", e);
    }
    catch (URISyntaxException ex)
    {
      SimpleHtmlDialogContext.LOGGER.error("Failed to create workflow link to '" + ref + "'", ex);
    }
    return HtmlDialogContext.HTML_MACRO_NO_VALUE;
  }

  /**
   * Reads the name through the project's process model version, so project must be non-null.
   */
  protected String getApplicationName() throws PersistencyException
  {
    return project.getProcessModelVersion().getApplication().getName();
  }

  protected final URI makeUriAbsolute(URI uri)
  {
    if (uri.isAbsolute())
    {
      return uri;
    }
    return getAbsoluteServerUri().resolve(uri);
  }

  /**
   * The prefix placed before every generated request path, such as "/ivy".
   */
  protected abstract String getContextPath();

  protected abstract URI getAbsoluteServerUri();
}
