package ch.veltavan.ivy.webserver.internal.servlet.preview;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.IViewHandle;
import ch.veltavan.ivy.dialog.execution.restricted.DialogReturnData;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.filter.ProcessModelVersionFilter;
import ch.veltavan.ivy.webserver.internal.filter.ProcessModelVersionRequestFilter;
import ch.veltavan.ivy.webserver.internal.filter.ResponseFilter;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.ITask;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class IvyPreviewServlet extends AbstractServlet
{
  /**
   * Mount path of the servlet. The user dialog id follows it in the request path.
   */
  public static final String PATH = "preview";

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception
  {
    String userDialogId = getUserDialogId(requestContext);
    IProcessModelVersion pmv = IProcessModelVersion.current();
    IProjectUserDialogManager userDialogManager = IProjectUserDialogManager.of(pmv.project());

    IUserDialog userDialog = userDialogManager.findUserDialog(userDialogId);
    // findUserDialog's result is used without a null check, so an unknown id fails here or inside
    // that call.
    if (userDialog.isIvyComponent())
    {
      throw new RuntimeException("Preview of IvyComponents is not supported");
    }

    DialogRuntimeManager dialogRuntimeManager = DialogRuntimeManager.getInstance();
    ISession session = ISession.current();
    ITask task = ITask.current();
    // Resume data carries the dialog id and the version, bound to the preview runtime created
    // below.
    DialogReturnData resumeData = new DialogReturnData(userDialogId, pmv); 

    var dialogInstance = dialogRuntimeManager.createPreviewDialogRuntime(userDialog, task, pmv, session, resumeData);
    IViewHandle viewHandle = dialogInstance.getViewHandle();
    renderInitialView(viewHandle);
  }

  private void renderInitialView(IViewHandle viewHandle)
  {
    IHttpRequest httpRequest = IHttpRequest.current();
    IHttpResponse httpResponse = IHttpResponse.current();
    try
    {
      viewHandle.renderInitialView(httpRequest, httpResponse);
    }
    catch (IOException ex)
    {
      // IOException from rendering is turned into a BPM system error, so doService reports it
      // through the engine's error type rather than as a raw I/O failure.
      throw BpmSystemErrorBuilder.create().withMessage("Could not render initial view").withCause(ex).build();
    }
  }

  private static String getUserDialogId(HttpRequestContext requestContext) throws RequestException
  {
    // The whole remaining path is the id, slashes included. A request to "preview" with nothing
    // after it, or with only blanks, is rejected with 400.
    String path = requestContext.path().getRemaining();
    if (StringUtils.isBlank(path))
    {
      throw RequestExceptionBuilder.badRequest().message("No UserDialogId found in request path")
              .messageContentPath("PathNoDialogId").build();
    }
    return path;
  }

  public static void configure(WebApplicationConfigurator cfg)
  {
    // Filters are registered in this order. PreviewTaskFilter comes last, after the session and
    // version filters it depends on, because PreviewTask reads the current process model version.
    cfg.addServletWithPath(IvyPreviewServlet.class, PATH)
            .withFilter(SessionFilter.class)
            .withFilter(ProcessModelVersionFilter.class)
            .withFilter(ProcessModelVersionRequestFilter.class)
            .withFilter(ResponseFilter.class)
            .withFilter(PreviewTaskFilter.class);
  }
}
