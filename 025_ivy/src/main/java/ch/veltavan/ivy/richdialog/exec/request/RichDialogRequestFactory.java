/*
 * Builds the request objects used while rich dialogs run: the outer HTTP ULC request, process
 * requests for dialog processes, requests tied to a single widget, and requests under which a
 * dialog is created. The process-request methods read the current ULC request and the calling
 * process request from RichDialogMetaData, so they must run where an IHttpUlcRequest is set. The
 * root variant is for when no dialog process request is running yet, the other for nested calls.
 * Creation requests push the dialog id onto RichDialogMetaData while their context is active.
 */
package ch.veltavan.ivy.richdialog.exec.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.ApplicationRequest;
import ch.veltavan.ivy.request.impl.TaskRequest;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.config.IExternalRichDialog;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.internal.request.HttpRichDialogProcessRequest;
import ch.veltavan.ivy.richdialog.exec.internal.request.HttpUlcRequest;
import ch.veltavan.ivy.richdialog.exec.internal.request.RichDialogWidgetRequest;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;
import ch.veltavan.ivy.ulc.server.validation.ULCYDefaultValidatorManager;
import ch.veltavan.ivy.ulc.server.validation.ValidationManagerAdvisor;
import ch.veltavan.ivy.workflow.ITask;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.IApplication;
import com.solvozo.base.application.ULCComponent;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RichDialogRequestFactory
{
  public static IHttpUlcRequest createHttpUlcRequest(HttpServletRequest httpRequest,
          IProcessModelVersion processModelVersion,
          String requestPath,
          Map<String, Object> parameters,
          ISession session,
          IMacroExpander macroExpander)
  {
    return new HttpUlcRequest(httpRequest, processModelVersion, requestPath, parameters, session, macroExpander);
  }

  /**
   * Creates the first rich dialog process request under the current HTTP ULC request, reusing its
   * servlet request and the current session. It throws IllegalStateException when there is no HTTP
   * ULC request or when a dialog process request is already running.
   */
  public static IRichDialogProcessRequest createRootRichDialogProcessRequest(IProcessModelVersion processModelVersion,
          String requestPath,
          Map<String, Object> parameters,
          ITask task)
  {
    IUlcRequest ulcRequest = RichDialogMetaData.getUlcRequest();
    if (ulcRequest instanceof IHttpUlcRequest)
    {
      IProcessRequest callerProcessRequest = RichDialogMetaData.getRichDialogProcessRequest();
      if (callerProcessRequest == null)
      {
        // Stays 0 when the current application is not an IRichApplication, so every root request
        // then gets id 0; otherwise the application hands out the next id.
        int requestId = 0;
        // check if request ids can be obtained from application
        IApplication app = ApplicationContext.getApplication();
        if (app instanceof IRichApplication)
        {
          requestId = ((IRichApplication)app).getNextRequestId();
        }
        return new HttpRichDialogProcessRequest(((IHttpUlcRequest)ulcRequest).getHttpServletRequest(),
                processModelVersion, requestPath, parameters, task, MetaData.getSession(), requestId);
      }
      else
      {
        throw new IllegalStateException(
                "There is already a rich dialog process request running. You should call createRichDialogProcessRequest instead");
      }
    }
    else
    {
      throw new IllegalStateException("ULC Request must exist as an IHttpUlcRequest");
    }
  }

  /**
   * Creates a nested process request while another rich dialog process request is running, passing
   * the running one as caller. Task and session come from MetaData rather than from parameters.
   */
  public static IRichDialogProcessRequest createRichDialogProcessRequest(IProcessModelVersion processModelVersion,
          String requestPath, Map<String, Object> parameters)
  {
    IUlcRequest ulcRequest = RichDialogMetaData.getUlcRequest();
    if (ulcRequest instanceof IHttpUlcRequest)
    {
      IRichDialogProcessRequest callerProcessRequest = RichDialogMetaData.getRichDialogProcessRequest();
      if (callerProcessRequest != null)
      {
        return new HttpRichDialogProcessRequest(((IHttpUlcRequest)ulcRequest).getHttpServletRequest(),
                processModelVersion, requestPath, parameters, MetaData.getTask(), MetaData.getSession(),
                callerProcessRequest);
      }
      else
      {
        throw new IllegalStateException(
                "There is no process request running. You should call createRootRichDialogProcessRequest instead");
      }
    }
    else
    {
      throw new IllegalStateException("ULC Request must exist as an IHttpUlcRequest");
    }
  }

  /**
   * Builds a request for an event on one widget, taking the request path and parameters from the
   * given ULC request.
   */
  public static IProcessModelVersionRequest createRichDialogWidgetRequest(IUlcRequest ulcRequest,
          ULCComponent widget)
  {
    IProcessModelVersion pmv;
    ITask task;
    // The innermost panel around the widget decides which process model version and task apply;
    // with no such panel, or a panel without a panel API, both fall back to the values in
    // MetaData.
    IRichDialogPanel panel = (IRichDialogPanel)RichDialogUtil.getInnermostPanel(widget);
    if (panel != null && panel.getPanelAPI() != null)
    {
      pmv = panel.getPanelAPI().getProcessModelVersion();
      task = panel.getPanelAPI().getTask();
    }
    else
    {
      pmv = MetaData.getProcessModelVersion();
      task = MetaData.getTask();
    }
    // These checks only run when the JVM has assertions enabled.
    assert task != null : "Task must be set to create a RichDialogWidgetRequest";
    assert pmv != null : "Process model version must be set to create a RichDialogWidgetRequest";
    return new RichDialogWidgetRequest(pmv, ulcRequest.getRequestPath(), ulcRequest.getParameters(), task,
            MetaData.getSession(), widget);
  }

  /**
   * Picks the creation request by type: an external dialog gets an application-level request with
   * no task, and a project dialog gets a task request for the given task. Any other type,
   * including null, fails with IllegalArgumentException.
   */
  public static IRequest createRichDialogCreationRequest(IRichDialog richDialog, ITask task)
  {
    if (richDialog instanceof IExternalRichDialog)
    {
      return new ExternalRichDialogCreationRequest((IExternalRichDialog)richDialog);
    }
    else if (richDialog instanceof IProjectRichDialog)
    {
      return new ProjectRichDialogCreationRequest((IProjectRichDialog)richDialog, task);
    }
    throw new IllegalArgumentException(
            "Given richDialog parameter must be of type IExternalRichDialog or IProjectRichDialog");
  }

  /**
   * Creation request for an external rich dialog that runs at application level with an empty path
   * and no parameters, and gives the dialog its own validator manager built from the default
   * advisor.
   */
  private static class ExternalRichDialogCreationRequest extends ApplicationRequest implements
          IRichDialogCreationRequest
  {
    private IExternalRichDialog fExternalRichDialog;
    private IValidatorManager fValidatorManager;

    public ExternalRichDialogCreationRequest(IExternalRichDialog externalRichDialog)
    {
      // Application and session are both taken from MetaData's session while the constructor runs,
      // so a session must be present when the request is created.
      super("", Collections.EMPTY_MAP, getApplication(MetaData.getSession()), MetaData.getSession());
      assert externalRichDialog != null : "Parameter externalRichDialog must not be null";
      fExternalRichDialog = externalRichDialog;
      fValidatorManager = ULCYDefaultValidatorManager.createValidationManager(ValidationManagerAdvisor
              .getDefault());
    }

    /**
     * Resolves the application by adapting the session's security context; IApplication.current()
     * is used only when that adapter yields null.
     */
    private static ch.veltavan.ivy.application.IApplication getApplication(ISession session)
    {
      var application = (ch.veltavan.ivy.application.IApplication)session.getSecurityContext()
              .getAdapter(ch.veltavan.ivy.application.IApplication.class);
      // a security context holds several applications: else the one of the current request
      return application != null ? application : ch.veltavan.ivy.application.IApplication.current();
    }

    /**
     * Pushes the dialog id after the base context so that popContext, which removes the id first,
     * unwinds both in reverse order.
     */
    @Override
    public void pushContext()
    {
      super.pushContext();
      RichDialogMetaData.pushRichDialogComponent(fExternalRichDialog.getId());
    }

    @Override
    public void popContext()
    {
      RichDialogMetaData.popRichDialogComponent();
      super.popContext();
    }
    
    @Override
    public IValidatorManager getValidatorManager()
    {
      return fValidatorManager;
    }
  }

  /**
   * Creation request for a project rich dialog that runs as a task request in the dialog's own
   * process model version, with its own validator manager built from the default advisor.
   */
  private static class ProjectRichDialogCreationRequest extends TaskRequest implements
          IRichDialogCreationRequest
  {
    private IProjectRichDialog fProjectRichDialog;
    private IValidatorManager fValidatorManager;

    public ProjectRichDialogCreationRequest(IProjectRichDialog projectRichDialog, ITask task)
    {
      // The request path names the dialog; for example, id "Address" gives
      // "createRichDialog(Address)". Parameters are always empty.
      super(projectRichDialog.getProcessModelVersion(),
              new StringBuilder("createRichDialog(").append(projectRichDialog.getId()).append(")").toString(),
              Collections.EMPTY_MAP, task, MetaData.getSession());
      assert task != null : "Parameter task must not be null";
      fProjectRichDialog = projectRichDialog;
      fValidatorManager = ULCYDefaultValidatorManager.createValidationManager(ValidationManagerAdvisor
              .getDefault());
    }

    /**
     * Same nesting as the external variant: the base context comes first on push, and the dialog
     * id comes off first on pop.
     */
    @Override
    public void pushContext()
    {
      super.pushContext();
      RichDialogMetaData.pushRichDialogComponent(fProjectRichDialog.getId());
    }

    @Override
    public void popContext()
    {
      RichDialogMetaData.popRichDialogComponent();
      super.popContext();
    }

    @Override
    public IValidatorManager getValidatorManager()
    {
      return fValidatorManager;
    }

  }

}
