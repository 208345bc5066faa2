/*
 * Serves one JSF dialog instance, identified by its dialog configuration and runtime instance id.
 * renderInitialView sends the browser to the dialog's xhtml under the faces servlet, embedded in a
 * frame by the page redirector. sendRedirect goes through JSF when a faces context exists. cleanup
 * destroys the view scopes recorded for the instance. createDataHandle picks offline, designer/dev
 * or normal data handling.
 */
package ch.veltavan.ivy.dialog.execution.jsf;

import ch.veltavan.ivy.bpm.exec.restricted.PageRedirector;
import ch.veltavan.ivy.bpm.exec.restricted.task.FinishedTasksCollector;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.DevDialogDataHandle;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.IDialogDataHandle;
import ch.veltavan.ivy.dialog.execution.IViewHandle;
import ch.veltavan.ivy.dialog.execution.jsf.data.DialogDataHandle;
import ch.veltavan.ivy.dialog.execution.jsf.data.OfflineDialogDataHandle;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.TaskRequest;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.workflow.ITask;

import java.io.IOException;
import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.myfaces.spi.ViewScopeProvider;
import org.apache.myfaces.spi.ViewScopeProviderFactory;

/**
 * Represents the view handle to an JSF dialog.
 */
public class JsfViewHandle implements IViewHandle
{
  private static final Logger LOGGER = Logger.getLogger(JsfViewHandle.class);
  public static final String SERVLET_PATH = "faces";
  public static final String FACES_URL_PREFIX = "/" + SERVLET_PATH;
  public static final String INSTANCES_PATH = "instances";

  public static final String INSTANCES_PATH_PREFIX = "/" + INSTANCES_PATH;
  private final String instanceId;
  private final IUserDialog dialogConfig;

  public JsfViewHandle(IUserDialog dialogConfig, String instanceId)
  {
    this.dialogConfig = dialogConfig;
    this.instanceId = instanceId;
  }

  public String getInstanceId()
  {
    return instanceId;
  }

  @Override
  public String getViewTechnologyIdentifier()
  {
    return "JSF";
  }

  @Override
  public void cleanup()
  {
    // Cleanup must not fail the caller, so any error is only logged.
    try
    {
      // View scopes live in the HTTP session, so nothing is done when no request is current.
      if (IHttpRequest.current() == null)
      {
        return;
      }

      cleanupJsfViewScopeFromCurrentSession();
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not cleanup JSF view scope", ex);
    }
  }

  private void cleanupJsfViewScopeFromCurrentSession()
  {
    // The view scope ids recorded for this instance are destroyed one by one through the MyFaces
    // ViewScopeProvider. When no FacesContext is active, each id is skipped.
    List<String> viewScopeIds = DialogRuntimeManager.getInstance().getViewScopeIds(instanceId);
    for (String viewScopeId : viewScopeIds)
    {
      FacesContext fc = FacesContext.getCurrentInstance();
      if (fc != null)
      {
        ExternalContext externalContext = fc.getExternalContext();
        ViewScopeProviderFactory scopeHandlerFactory = ViewScopeProviderFactory.getViewScopeHandlerFactory(
                externalContext);
        ViewScopeProvider provider = scopeHandlerFactory.getViewScopeHandler(externalContext);
        provider.destroyViewScopeMap(fc, viewScopeId);
      }
    }
  }

  @Override
  public void renderInitialView(IHttpRequest request, IHttpResponse response) throws IOException
  {
    // A committed response can no longer redirect, so the redirect and headers are skipped then.
    if (!response.isCommitted())
    {
      FinishedTasksCollector finishedTasksCollector = FinishedTasksCollector.current();
      finishedTasksCollector.setIvyResponseHeaders(PageRedirector.RedirectPageType.CUSTOM_PAGE);

      // The cast requires a process-model-version request, and any other request type throws
      // ClassCastException.
      String redirectUri = getRedirectUri((IProcessModelVersionRequest) request);
      response.sendRedirect(redirectUri);
    }
  }

  private String getRedirectUri(IProcessModelVersionRequest request)
  {
    // Only a task request carries a task. Otherwise null is passed, and the frame embedding gets
    // task id 0.
    ITask task = request instanceof TaskRequest t ? t.getTask() : null;
    String taskUiUrl = IvyJsfViewPathHelper.viewUrl(dialogConfig, instanceId, task);
    long taskId = (task != null) ? task.getId() : 0;
    return PageRedirector.embedUrlInFrame(request, taskUiUrl, taskId);
  }

  @Override
  public void sendRedirect(String redirectUri, HttpServletResponse response) throws IOException
  {
    ExternalContext externalContext = getExternalContext();
    // Inside a JSF request the redirect goes through the ExternalContext. Otherwise the plain
    // servlet response is used.
    if (externalContext != null)
    {
      externalContext.redirect(redirectUri);
    }
    else
    {
      response.sendRedirect(redirectUri);
    }
  }

  private static ExternalContext getExternalContext()
  {
    FacesContext ctx = FacesContext.getCurrentInstance();
    if (ctx != null)
    {
      return ctx.getExternalContext();
    }
    else
    {
      return null;
    }
  }

  /**
   * @return path to the file with name fileName in the context of the used dialogruntime
   */
  @Override
  public String getExternalViewPath(String fileName, ITask task)
  {
    return IvyJsfViewPathHelper.externalViewPath(dialogConfig, instanceId, fileName, task);
  }

  @Override
  public IDialogDataHandle createDataHandle()
  {
    // Offline dialogs are checked first, so they get the offline handle even in designer or dev
    // mode.
    if (dialogConfig.isOffline())
    {
      return new OfflineDialogDataHandle(dialogConfig);
    }
    if (ISecurityContextInternal.isDesignerOrDevMode(ISecurityContext.current()))
    {
      return new DevDialogDataHandle(dialogConfig);
    }
    return new DialogDataHandle(dialogConfig);
  }
}
